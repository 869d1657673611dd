// Stand-in for MediaPlayer of the Kollus player SDK: whoever drives it sets the state that its getters
// return, and fires the listeners set on it as the real player would.
package com.kollus.sdk.media;

import com.kollus.sdk.media.content.BandwidthItem;
import java.util.List;

public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
        void onBufferingStart(MediaPlayer mp);
        void onBufferingEnd(MediaPlayer mp);
        void onFrameDrop(MediaPlayer mp);
        void onDownloadRate(MediaPlayer mp, int downloadRate);
        void onDetectBandwidthList(MediaPlayer mp, List<BandwidthItem> list);
        void onChangedBandwidth(MediaPlayer mp, BandwidthItem item);
        void onCodecInitFail(MediaPlayer mp, String componentName);
    }

    public OnPreparedListener onPreparedListener;
    public OnInfoListener onInfoListener;
    public OnCompletionListener onCompletionListener;
    public OnErrorListener onErrorListener;
    public int videoWidth;
    public int videoHeight;
    public String version;
    public long bandwidth;
    public String videoCodecName;
    private int duration;
    private volatile int currentPosition;
    public volatile boolean playing;

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getVersion() {
        return version;
    }

    public long getBandwidth() {
        return bandwidth;
    }

    public String getVideoCodecName() {
        return videoCodecName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public boolean isPlaying() {
        return playing;
    }
}
