// Stand-in for ExoPlayer's com.google.android.exoplayer2.Player: the constants and listener
// callbacks that the Nagra adapter uses, at ExoPlayer's values.
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int DISCONTINUITY_REASON_SEEK = 1;

    /**
     * ExoPlayer's real Listener has many more default callbacks than these three.
     */
    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }
    }
}
