package com.npaw.lib6.nagra

import com.google.android.exoplayer2.Player
import com.npaw.youbora.lib6.Timer
import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.YouboraUtil
import com.npaw.youbora.lib6.adapter.PlayerAdapter
import nagra.otv.sdk.OTVVideoView

/**
 * Adapter for the Nagra SDK player: [nagra.otv.sdk.OTVVideoView].
 *
 */
open class NagraAdapter(player: OTVVideoView) : PlayerAdapter<OTVVideoView>(player), Player.Listener {

    private var startPlayhead: Double = 0.0

    //Used for triggering the join event
    private var joinTimer: Timer? = null

    private var lastBitrateIndex = -1

    init {
        registerListeners()
    }

    override fun registerListeners() {
        super.registerListeners()
        player?.addExoEventListener(this)

        player?.setOnErrorListener { _, what, extra ->
            fireFatalError(what.toString(), extra.toString())
            // Returning false leaves the error unhandled by this listener, after it has been
            // reported as fatal.
            return@setOnErrorListener false
        }

        // A new join timer is created each time listeners are registered, replacing any earlier
        // one.
        joinTimer = createJoinTimer()
    }

    override fun unregisterListeners() {
        player?.removeExoEventListener(this)
        player?.setOnErrorListener(null)
        joinTimer?.stop()
        joinTimer = null
        super.unregisterListeners()
    }

    private fun createJoinTimer() = Timer(object : Timer.TimerEventListener {
        override fun onTimerEvent(delta: Long) {
            getPlayhead()?.let { playhead ->

                if (playhead > startPlayhead) {
                    fireJoin()
                    YouboraLog.debug("Detected join time at playhead: $playhead")
                    joinTimer?.stop()
                }
            }
        }
    }, 100)

    override fun onPlaybackStateChanged(playbackState: Int) {
        var debugStr = "onPlaybackStateChanged: "

        when (playbackState) {
            Player.STATE_ENDED -> {
                debugStr += "STATE_ENDED"
                stateChangedEnded()
            }
            Player.STATE_BUFFERING -> {
                debugStr += "STATE_BUFFERING"
                stateChangedBuffering()
            }
            Player.STATE_READY -> {
                debugStr += "STATE_READY"
                stateChangedReady()
            }
            Player.STATE_IDLE -> debugStr += "STATE_IDLE"
        }
        YouboraLog.debug(debugStr)
    }

    protected open fun stateChangedBuffering() {
        fireBufferBegin()
    }

    protected open fun stateChangedEnded() {
        fireStop()
        // Resetting to -1 means the first rendition after a restart is reported again, even at the
        // same bitrate index.
        lastBitrateIndex = -1
    }

    protected open fun stateChangedReady() {
        // Ready ends both a seek and a buffer, since either may have led into the buffering state.
        fireSeekEnd()
        fireBufferEnd()
    }

    override fun onPositionDiscontinuity(reason: Int) {
        YouboraLog.debug("onPositionDiscontinuity: reason - $reason")
        when (reason) {
            // Only seek discontinuities open a seek; other reasons are logged and ignored.
            Player.DISCONTINUITY_REASON_SEEK -> fireSeekBegin()
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // Resume is fired before start. On the first play, start opens the view; on later ones,
        // resume clears a pause.
        if (playWhenReady) {
            fireResume()
            fireStart()

            // If the player gives no position, the previous start playhead is kept for the join
            // check.
            getPlayhead()?.let {
                startPlayhead = it
            }

            // The timer only starts while not yet joined, so a resume after join does not fire
            // join again.
            if (!flags.isJoined) {
                joinTimer?.start()
            }
        } else {
            firePause()
        }
        YouboraLog.debug("onPlayWhenReadyChanged: playWhenReady - $playWhenReady, reason - $reason")
    }

    /**
     * Override this method to provide the name of the player.
     *
     * @return the player's name.
     */
    override fun getPlayerName(): String? {
        return "Nagra"
    }

    /**
     * Override this method to provide the duration of the current resource.
     *
     *
     * The value should come in seconds. milliseconds must be in decimal form
     * Example: For 700 milliseconds, return 0.7
     *
     * @return the duration.
     */
    override fun getDuration(): Double? {
        // The player reports milliseconds. Dividing by 1000.0 gives seconds, for example 700
        // becomes 0.7.
        return player?.duration?.div(1000.0)
    }

    /**
     * Override this method to provide the current play head of the video.
     *
     *
     * The value should be in seconds. milliseconds must be in decimal form
     * Example: For 700 milliseconds, return 0.7
     *
     * @return the play head.
     */
    override fun getPlayhead(): Double? {
        return player?.currentPosition?.div(1000.0)
    }

    /**
     * Override this method to provide the current number of dropped frames.
     *
     * If it's not possible to get this value, null should be returned.
     *
     * @return the number of dropped frames.
     */
    override fun getDroppedFrames(): Int? {
        return player?.renderingStatistics?.frameDrops
    }

    /**
     * Override this method to provide the URL of the resource being played.
     *
     * @return the resource being played.
     */
    override fun getResource(): String? {
        return player?.networkStatistics?.contentServer?.url
    }

    /**
     * Override this method to provide the version of the player.
     *
     * @return the player version.
     */
    override fun getVersion(): String {
        return "6.8.0-" + getPlayerName()
    }

    /**
     * Override this method to provide the Bitrate of the renditon currently being played in bits.
     *
     * @return the Bitrate of the rendition.
     */
    override fun getBitrate(): Long? {
        return player?.networkStatistics?.adaptiveStreaming?.selectedBitrate?.toLong()
    }

    /**
     * Override this method to provide the FPS of the video currently being played.
     * If it's not possible to get this value, null should be returned.
     *
     * @return the FPS being played.
     */
    override fun getFramesPerSecond(): Double? {
        return player?.renderingStatistics?.framesPerSecond?.toDouble()
    }

    /**
     * Override this method to provide the rendition of the video currently being played.
     *
     * Returns null when the rendition has not changed since the last call.
     *
     * @return the rendition of the video being played.
     */
    override fun getRendition(): String? {
        var rendition: String? = null
        var bitrate: Double = 0.0
        var index = -1
        player?.networkStatistics?.adaptiveStreaming?.availableBitrates?.let {
            // The last match wins: if the same bitrate value appears twice in the list, index ends
            // at the later position.
            it.forEachIndexed { i, s ->
                val currentBitrate: Long? = getBitrate()
                // The selected bitrate comes back as a Long but the list holds Ints, so the
                // comparison narrows it to Int first.
                if (currentBitrate != null && currentBitrate.toInt() == s) {
                    bitrate = currentBitrate.toDouble()
                    index = i
                }
            }
        }

        // The rendition string is built only when the matched bitrate index differs from the last
        // one reported, so repeated calls at the same rendition return null. If no available
        // bitrate matches, index stays -1 and bitrate stays 0.0.
        if (player != null && index != lastBitrateIndex) {
            lastBitrateIndex = index

            val resolution = player!!.playbackStatistics.resolution
            rendition = YouboraUtil.buildRenditionString(
                    resolution.first.toInt(),
                    resolution.second.toInt(),
                    bitrate)
        }

        // Generate rendition using getBitrate and width/height of playbackStatistics
        return rendition
    }

}
