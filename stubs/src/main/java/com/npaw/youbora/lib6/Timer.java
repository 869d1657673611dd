// Stand-in for Timer of the analytics library com.npaw.youbora.lib6: while started, calls its
// listener every interval on a background daemon thread.
package com.npaw.youbora.lib6;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Timer {

    public interface TimerEventListener {
        void onTimerEvent(long sinceLastMillis);
    }

    private final TimerEventListener listener;
    private final long intervalMillis;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> task;
    private long lastTick;

    public Timer(TimerEventListener listener, long intervalMillis) {
        this.listener = listener;
        this.intervalMillis = intervalMillis;
    }

    public synchronized void start() {
        if (task == null) {
            lastTick = System.currentTimeMillis();
            task = executor.scheduleAtFixedRate(this::tick, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stop() {
        if (task != null) task.cancel(false);
        task = null;
    }

    private void tick() {
        long now = System.currentTimeMillis();
        listener.onTimerEvent(now - lastTick);
        lastTick = now;
    }
}
