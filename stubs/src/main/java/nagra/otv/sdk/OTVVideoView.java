// Stand-in for OTVVideoView of the Nagra OTV player SDK: whoever drives it sets the state that its
// getters return, and fires the listeners added to it as the real player would.
package nagra.otv.sdk;

import com.google.android.exoplayer2.Player;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OTVVideoView {

    public interface OnErrorListener {
        boolean onError(Object source, int what, int extra);
    }

    public static class RenderingStatistics {
        public int frameDrops;
        public float framesPerSecond;
    }

    public static class ContentServer {
        public String url;
    }

    public static class AdaptiveStreaming {
        public int selectedBitrate;
        public int[] availableBitrates;
    }

    public static class NetworkStatistics {
        public final ContentServer contentServer = new ContentServer();
        public final AdaptiveStreaming adaptiveStreaming = new AdaptiveStreaming();
    }

    public static class Resolution {
        public int first;
        public int second;
    }

    public static class PlaybackStatistics {
        public final Resolution resolution = new Resolution();
    }

    public final List<Player.Listener> exoEventListeners = new CopyOnWriteArrayList<>();
    public OnErrorListener onErrorListener;
    private final RenderingStatistics renderingStatistics = new RenderingStatistics();
    private final NetworkStatistics networkStatistics = new NetworkStatistics();
    private final PlaybackStatistics playbackStatistics = new PlaybackStatistics();
    private int duration;
    private volatile int currentPosition;

    public void addExoEventListener(Player.Listener listener) {
        exoEventListeners.add(listener);
    }

    public void removeExoEventListener(Player.Listener listener) {
        exoEventListeners.remove(listener);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public RenderingStatistics getRenderingStatistics() {
        return renderingStatistics;
    }

    public NetworkStatistics getNetworkStatistics() {
        return networkStatistics;
    }

    public PlaybackStatistics getPlaybackStatistics() {
        return playbackStatistics;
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
}
