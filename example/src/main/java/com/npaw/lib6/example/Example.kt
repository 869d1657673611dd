/*
 * Runs the Catenoid demo and then the Nagra demo. Each gives its player fixed facts, wraps it in
 * an adapter, hooks a printing listener through track, and fires the player's callbacks in the
 * order a playback takes. Short sleeps let the events that depend on the playhead or the playing
 * flag appear before the next step. The facts are printed while the view still runs, before its
 * end and a final error.
 */
package com.npaw.lib6.example

import com.google.android.exoplayer2.Player
import com.kollus.sdk.media.MediaPlayer
import com.npaw.lib6.catenoid.video.CatenoidAdapter
import com.npaw.lib6.nagra.NagraAdapter
import com.npaw.youbora.lib6.adapter.PlayerAdapter
import nagra.otv.sdk.OTVVideoView

// Does the host's part: an adapter on each stand-in player, a listener that prints what the adapter
// reports, and one playback driven through the player's own listeners.
fun main() {
    catenoid()
    nagra()
}

/**
 * Prints the player name, the event with its details and the playhead read at the moment of
 * printing, not when the event arose.
 */
private fun track(adapter: PlayerAdapter<*>) {
    adapter.addEventListener { event, details ->
        println("${adapter.playerName}: ${(listOf(event) + details).joinToString(" ")} at playhead ${adapter.playhead}")
    }
}

private fun catenoid() {
    val player = MediaPlayer().apply {
        version = "2.1"
        duration = 90500
        bandwidth = 2_000_000
        videoWidth = 1280
        videoHeight = 720
        videoCodecName = "avc"
    }
    val adapter = CatenoidAdapter(player)
    track(adapter)

    // Set before prepare, as in the tests, so no pause follows join; each 300 ms sleep gives the
    // adapter time to notice a new position or playing flag.
    player.playing = true
    player.onPreparedListener.onPrepared(player)
    player.currentPosition = 1000
    Thread.sleep(300)
    player.playing = false
    Thread.sleep(300)
    player.playing = true
    Thread.sleep(300)
    player.onInfoListener.onBufferingStart(player)
    player.onInfoListener.onBufferingEnd(player)
    println("Catenoid facts: player ${adapter.playerName} ${adapter.playerVersion}, adapter ${adapter.version}, " +
        "duration ${adapter.duration} s, bitrate ${adapter.bitrate}, rendition ${adapter.rendition}, codec ${adapter.videoCodec}")
    player.onCompletionListener.onCompletion(player)
    // The error comes after completion, so, as the Catenoid tests show, fatalError prints with no
    // second stop.
    player.onErrorListener.onError(player, 100, -38)
}

private fun nagra() {
    val view = OTVVideoView().apply {
        duration = 60000
        renderingStatistics.frameDrops = 3
        renderingStatistics.framesPerSecond = 25f
        networkStatistics.contentServer.url = "http://localhost/stream.m3u8"
        networkStatistics.adaptiveStreaming.availableBitrates = intArrayOf(800_000, 2_000_000)
        networkStatistics.adaptiveStreaming.selectedBitrate = 2_000_000
        playbackStatistics.resolution.first = 1280
        playbackStatistics.resolution.second = 720
    }
    val adapter = NagraAdapter(view)
    track(adapter)
    // The adapter's one ExoPlayer listener, called directly to play the Nagra view.
    val listener = view.exoEventListeners.single()

    listener.onPlayWhenReadyChanged(true, 1)
    view.currentPosition = 1000
    Thread.sleep(300)
    listener.onPlayWhenReadyChanged(false, 1)
    listener.onPlayWhenReadyChanged(true, 1)
    listener.onPositionDiscontinuity(Player.DISCONTINUITY_REASON_SEEK)
    // seekBegin prints before the jump to 30000 ms; the buffering events and seekEnd print after
    // it, with a playhead of 30.0.
    view.currentPosition = 30000
    listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
    listener.onPlaybackStateChanged(Player.STATE_READY)
    // The first read of the rendition, so it prints 1280x720@2Mbps; a second read with nothing
    // changed would give null.
    println("Nagra facts: player ${adapter.playerName}, adapter ${adapter.version}, duration ${adapter.duration} s, " +
        "bitrate ${adapter.bitrate}, rendition ${adapter.rendition}, dropped frames ${adapter.droppedFrames}, " +
        "fps ${adapter.framesPerSecond}, resource ${adapter.resource}")
    listener.onPlaybackStateChanged(Player.STATE_ENDED)
    view.onErrorListener.onError(view, 1, -1004)
}
