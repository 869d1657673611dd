// Stand-in for BandwidthItem of the Kollus player SDK: only passed on by the adapter.
package com.kollus.sdk.media.content;

public class BandwidthItem {
}
