/*
 * Drives a NagraAdapter through the one ExoPlayer listener it adds to an OTVVideoView and through
 * the view's error listener, and checks the whole log of reported events and the values its
 * getters read from the view's statistics. Join shows up only after the position moves and the
 * test waits; the other events follow the listener calls at once.
 */
package com.npaw.lib6.nagra

import com.google.android.exoplayer2.Player
import nagra.otv.sdk.OTVVideoView
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.util.Collections

class NagraAdapterTest {
    private val view = OTVVideoView()
    private val adapter = NagraAdapter(view)
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Read anew at each use; single() throws unless the adapter has exactly one listener on the
     * view.
     */
    private val listener get() = view.exoEventListeners.single()

    init {
        adapter.addEventListener { event, details -> events.add((listOf(event) + details).joinToString(" ")) }
    }

    private fun awaitLast(event: String) {
        val deadline = System.currentTimeMillis() + 10_000
        while (events.lastOrNull() != event && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    @Test
    fun `reports a playback from play to the end`() {
        view.currentPosition = 2000
        // Play starts the view, but with the position held at 2000 no join follows within 300 ms.
        listener.onPlayWhenReadyChanged(true, 1)
        Thread.sleep(300)
        assertEquals(listOf("start"), events.toList())
        view.currentPosition = 2300
        awaitLast("join")
        // Pause, resume, seek and buffering follow the calls directly; READY closes the seek
        // before the buffering, and ENDED reports stop.
        listener.onPlayWhenReadyChanged(false, 1)
        listener.onPlayWhenReadyChanged(true, 1)
        listener.onPositionDiscontinuity(Player.DISCONTINUITY_REASON_SEEK)
        listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
        listener.onPlaybackStateChanged(Player.STATE_READY)
        listener.onPlaybackStateChanged(Player.STATE_ENDED)
        // A new play after the end starts a new view; once unregistered, a moved position brings
        // no join, the listener list is empty and the error listener is null.
        listener.onPlayWhenReadyChanged(true, 1)
        adapter.unregisterListeners()
        view.currentPosition = 2600
        Thread.sleep(300)
        assertEquals(
            listOf("start", "join", "pause", "resume", "seekBegin", "bufferBegin", "seekEnd", "bufferEnd", "stop", "start"),
            events.toList())
        assertEquals(0, view.exoEventListeners.size)
        assertNull(view.onErrorListener)
    }

    @Test
    fun `reports an error as fatal and answers false`() {
        listener.onPlayWhenReadyChanged(true, 1)
        // The error's what and extra become the details, stop follows, and onError answers false.
        assertFalse(view.onErrorListener.onError(view, 1, -1004))
        assertEquals(listOf("start", "fatalError 1 -1004", "stop"), events.toList())
    }

    @Test
    fun `reports the playback facts`() {
        view.duration = 700
        view.currentPosition = 1500
        view.renderingStatistics.frameDrops = 3
        view.renderingStatistics.framesPerSecond = 25f
        view.networkStatistics.contentServer.url = "http://localhost/stream.m3u8"
        view.networkStatistics.adaptiveStreaming.availableBitrates = intArrayOf(800_000, 2_000_000)
        view.networkStatistics.adaptiveStreaming.selectedBitrate = 2_000_000
        view.playbackStatistics.resolution.first = 1280
        view.playbackStatistics.resolution.second = 720
        // 700 ms of duration reads as 0.7 s and 1500 ms of position as 1.5 s; 25f frames per
        // second come back as the double 25.0.
        assertEquals(0.7, adapter.duration)
        assertEquals(1.5, adapter.playhead)
        assertEquals(3, adapter.droppedFrames)
        assertEquals(25.0, adapter.framesPerSecond)
        assertEquals("http://localhost/stream.m3u8", adapter.resource)
        assertEquals(2_000_000L, adapter.bitrate)
        assertEquals("Nagra", adapter.playerName)
        assertEquals("6.8.0-Nagra", adapter.version)

        // A rendition is returned only when it differs from the last one returned, so the second
        // read gives null. A new size and bitrate give 640x360, with 800000 read as 800Kbps. After
        // ENDED the same rendition is returned again.
        assertEquals("1280x720@2Mbps", adapter.rendition)
        assertNull(adapter.rendition)
        view.networkStatistics.adaptiveStreaming.selectedBitrate = 800_000
        view.playbackStatistics.resolution.first = 640
        view.playbackStatistics.resolution.second = 360
        assertEquals("640x360@800Kbps", adapter.rendition)
        listener.onPlaybackStateChanged(Player.STATE_ENDED)
        assertEquals("640x360@800Kbps", adapter.rendition)
    }
}
