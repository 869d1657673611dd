/*
 * Drives a CatenoidAdapter through the MediaPlayer's own callbacks and fields, and checks the
 * whole log of reported events and the values its getters derive. JUnit builds a new instance for
 * each test, so every test gets a fresh player, adapter and log. Callbacks such as onPrepared or
 * onCompletion are reported at once. Join, pause and resume appear only after the test changes
 * currentPosition or playing and waits, so those are awaited with awaitLast before the next step.
 */
package com.npaw.lib6.catenoid.video

import com.kollus.sdk.media.MediaPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy
import java.util.Collections

class CatenoidAdapterTest {
    private val player = MediaPlayer()
    private val adapter = CatenoidAdapter(player)
    /**
     * Synchronized because some events arrive on a thread other than the test's, as the waiting in
     * awaitLast shows.
     */
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())

    init {
        // Logs each event as one string with its details after it, so an error with codes 100 and
        // -38 becomes "fatalError 100 -38".
        adapter.addEventListener { event, details -> events.add((listOf(event) + details).joinToString(" ")) }
    }

    /**
     * Polls every 10 ms until the newest entry is the given event or 10 s pass, and returns
     * quietly on timeout, so a missing event only shows as a failed assertEquals afterwards.
     */
    private fun awaitLast(event: String) {
        val deadline = System.currentTimeMillis() + 10_000
        while (events.lastOrNull() != event && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    @Test
    fun `reports a playback from prepared to completion`() {
        // playing is already true at prepare, so join follows once the playhead moves from 0 to
        // 500, and no pause follows.
        player.playing = true
        player.onPreparedListener.onPrepared(player)
        player.currentPosition = 500
        awaitLast("join")
        player.playing = false
        awaitLast("pause")
        player.playing = true
        awaitLast("resume")
        player.onInfoListener.onBufferingStart(player)
        player.onInfoListener.onBufferingEnd(player)
        player.onCompletionListener.onCompletion(player)
        assertEquals(listOf("start", "join", "pause", "resume", "bufferBegin", "bufferEnd", "stop"), events.toList())
    }

    @Test
    fun `joins once the playhead moves, once per start, and pauses only after join`() {
        // The playhead already sits at 1000 at prepare, so 300 ms later there is still no join.
        player.currentPosition = 1000
        player.onPreparedListener.onPrepared(player)
        Thread.sleep(300)
        assertEquals(listOf("start"), events.toList())
        // Moving to 1200 brings join, and with playing still false, pause follows; before join no
        // pause came, though playing was false all along.
        player.currentPosition = 1200
        awaitLast("pause")
        // Completion reports stop, and the next onPrepared starts a new view that joins and pauses
        // again.
        player.onCompletionListener.onCompletion(player)
        player.onPreparedListener.onPrepared(player)
        player.currentPosition = 1400
        awaitLast("pause")
        // After unregistering, playing turning true brings no resume within 300 ms, so the polling
        // has ended too.
        adapter.unregisterListeners()
        player.playing = true
        Thread.sleep(300)
        assertEquals(listOf("start", "join", "pause", "stop", "start", "join", "pause"), events.toList())
    }

    @Test
    fun `reports an error as fatal and answers false without the app's listener`() {
        player.onPreparedListener.onPrepared(player)
        // With no app error listener, onError answers false, and stop follows fatalError because a
        // view was started.
        assertFalse(player.onErrorListener.onError(player, 100, -38))
        assertEquals(listOf("start", "fatalError 100 -38", "stop"), events.toList())
    }

    @Test
    fun `calls the app's listeners after reporting and hands them back on unregister`() {
        val prepared = MediaPlayer.OnPreparedListener { events.add("app prepared") }
        val completion = MediaPlayer.OnCompletionListener { events.add("app completion") }
        val error = MediaPlayer.OnErrorListener { _, what, _ -> events.add("app error $what"); true }
        adapter.onPreparedListener = prepared
        adapter.onCompletionListener = completion
        adapter.onErrorListener = error
        // Before the app sets an info listener, onInfo answers false; even after join, onInfo
        // reports no event, and buffering comes only from onBufferingStart.
        assertFalse(player.onInfoListener.onInfo(player, 701, 0))
        // Records each call of the app's info listener, and answers true to onInfo.
        adapter.onInfoListener = Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(MediaPlayer.OnInfoListener::class.java)
        ) { _, method, _ -> events.add("app ${method.name}") } as MediaPlayer.OnInfoListener

        player.playing = true
        player.onPreparedListener.onPrepared(player)
        player.currentPosition = 100
        awaitLast("join")
        assertTrue(player.onInfoListener.onInfo(player, 701, 0))
        player.onInfoListener.onBufferingStart(player)
        player.onCompletionListener.onCompletion(player)
        // The error comes after completion, so fatalError is logged with no second stop, and
        // onError returns the app listener's true.
        assertTrue(player.onErrorListener.onError(player, 1, 2))
        assertEquals(listOf("start", "app prepared", "join", "app onInfo", "bufferBegin", "app onBufferingStart",
            "stop", "app completion", "fatalError 1 2", "app error 1"), events.toList())

        // Unregistering puts the app's own listener objects back on the player, not the adapter's.
        adapter.unregisterListeners()
        assertSame(prepared, player.onPreparedListener)
        assertSame(adapter.onInfoListener, player.onInfoListener)
        assertSame(completion, player.onCompletionListener)
        assertSame(error, player.onErrorListener)
    }

    @Test
    fun `reports the playback facts`() {
        // Times arrive in milliseconds and are reported in seconds: 90500 gives 90.5 and 1500
        // gives 1.5.
        player.duration = 90500
        player.currentPosition = 1500
        // 2_000_000 divided by 1000 twice reads as 2Mbps after the 1280x720 size.
        player.bandwidth = 2_000_000
        player.videoWidth = 1280
        player.videoHeight = 720
        player.videoCodecName = "avc"
        player.version = "2.1"
        assertEquals(90.5, adapter.duration)
        assertEquals(1.5, adapter.playhead)
        assertEquals(2_000_000L, adapter.bitrate)
        assertEquals("1280x720@2Mbps", adapter.rendition)
        assertEquals("avc", adapter.videoCodec)
        assertEquals("Catenoid", adapter.playerName)
        assertEquals("2.1", adapter.playerVersion)
        assertEquals("6.7.0-Catenoid", adapter.version)
    }
}
