// Stand-in for PlayerAdapter of the analytics library com.npaw.youbora.lib6: keeps the view's state
// in flags and reports each event that changes it to the listeners that the host added.
package com.npaw.youbora.lib6.adapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerAdapter<T> {

    /** The host's side: told of each event that the adapter reports. */
    public interface EventListener {
        void onEvent(String event, String... details);
    }

    public static class Flags {
        private boolean started, joined, paused, buffering, seeking;

        public boolean isJoined() {
            return joined;
        }
    }

    private final T player;
    private Flags flags = new Flags();
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();

    public PlayerAdapter(T player) {
        this.player = player;
    }

    public T getPlayer() {
        return player;
    }

    public Flags getFlags() {
        return flags;
    }

    public void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    public void registerListeners() {
    }

    public void unregisterListeners() {
    }

    public String getVersion() { return null; }
    public String getPlayerName() { return null; }
    public String getPlayerVersion() { return null; }
    public String getRendition() { return null; }
    public String getVideoCodec() { return null; }
    public String getResource() { return null; }
    public Long getBitrate() { return null; }
    public Double getDuration() { return null; }
    public Double getPlayhead() { return null; }
    public Double getFramesPerSecond() { return null; }
    public Integer getDroppedFrames() { return null; }

    public synchronized void fireStart() {
        if (!flags.started) { flags.started = true; report("start"); }
    }

    public synchronized void fireJoin() {
        if (flags.started && !flags.joined) { flags.joined = true; report("join"); }
    }

    public synchronized void firePause() {
        if (flags.joined && !flags.paused) { flags.paused = true; report("pause"); }
    }

    public synchronized void fireResume() {
        if (flags.paused) { flags.paused = false; report("resume"); }
    }

    public synchronized void fireBufferBegin() {
        if (flags.joined && !flags.buffering) { flags.buffering = true; report("bufferBegin"); }
    }

    public synchronized void fireBufferEnd() {
        if (flags.buffering) { flags.buffering = false; report("bufferEnd"); }
    }

    public synchronized void fireSeekBegin() {
        if (flags.joined && !flags.seeking) { flags.seeking = true; report("seekBegin"); }
    }

    public synchronized void fireSeekEnd() {
        if (flags.seeking) { flags.seeking = false; report("seekEnd"); }
    }

    public synchronized void fireStop() {
        if (flags.started) { flags = new Flags(); report("stop"); }
    }

    public synchronized void fireFatalError(String code, String message) {
        report("fatalError", code, message);
        fireStop();
    }

    private void report(String event, String... details) {
        for (EventListener listener : eventListeners) {
            listener.onEvent(event, details);
        }
    }
}
