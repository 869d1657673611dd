/*
 * Links a Kollus MediaPlayer to the Youbora PlayerAdapter by placing wrapper listeners on the
 * player. The wrappers fire start, buffer, stop and fatal-error events, then pass each callback on
 * to the caller's listener in the matching public field. Once the player is prepared, a join timer
 * polls the playhead until it moves past its starting value. At that point it fires join and hands
 * over to a pause timer, which reports pause or resume from isPlaying. Unregistering puts the
 * caller's listeners back on the player and stops both timers.
 */
package com.npaw.lib6.catenoid.video

import com.kollus.sdk.media.MediaPlayer
import com.kollus.sdk.media.content.BandwidthItem
import com.npaw.youbora.lib6.Timer
import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.YouboraUtil
import com.npaw.youbora.lib6.adapter.PlayerAdapter

class CatenoidAdapter(player: MediaPlayer) : PlayerAdapter<MediaPlayer>(player) {
    /**
     * The adapter takes the player's listener slots, so callers get prepared, info, completion and
     * error callbacks through these fields, read when each callback fires.
     */
    var onPreparedListener: MediaPlayer.OnPreparedListener? = null
    var onInfoListener: MediaPlayer.OnInfoListener? = null
    var onCompletionListener: MediaPlayer.OnCompletionListener? = null
    var onErrorListener: MediaPlayer.OnErrorListener? = null

    init {
        registerListeners()
    }

    override fun getVersion(): String = "6.7.0-" + getPlayerName()

    private var joinTimer: Timer? = null
    private var pauseTimer: Timer? = null
    /**
     * Playhead in seconds, taken when the player is prepared; the join timer compares against it.
     */
    private var startPlayhead = 0.0

    override fun registerListeners() {
        super.registerListeners()

        joinTimer = createJoinTimer()
        pauseTimer = createPauseTimer()

        player?.setOnPreparedListener { mp ->

            fireStart()
            // A null playhead keeps the previous value. For example, if the player is prepared at
            // 0.0, join fires on the first tick that reads more than 0.0.
            startPlayhead = playhead ?: startPlayhead
            joinTimer?.start()

            onPreparedListener?.onPrepared(mp)
        }

        // Every info callback is passed on, but only buffering start and end fire events; onInfo
        // returns false when no listener is set.
        player?.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                return onInfoListener?.let { it.onInfo(mp, what, extra) } ?: false
            }

            override fun onBufferingStart(mp: MediaPlayer?) {
                fireBufferBegin()
                onInfoListener?.let { it.onBufferingStart(mp) }
            }

            override fun onBufferingEnd(mp: MediaPlayer?) {
                fireBufferEnd()
                onInfoListener?.let { it.onBufferingEnd(mp) }
            }

            override fun onFrameDrop(mp: MediaPlayer?) {
                onInfoListener?.let { it.onFrameDrop(mp) }
            }

            override fun onDownloadRate(mp: MediaPlayer?, downloadRate: Int) {
                onInfoListener?.let { it.onDownloadRate(mp, downloadRate) }
            }

            override fun onDetectBandwidthList(mp: MediaPlayer?, list: MutableList<BandwidthItem>?) {
                onInfoListener?.let { it.onDetectBandwidthList(mp, list) }
            }

            override fun onChangedBandwidth(mp: MediaPlayer?, item: BandwidthItem?) {
                onInfoListener?.let { it.onChangedBandwidth(mp, item) }
            }

            override fun onCodecInitFail(mp: MediaPlayer?, componentName: String?) {
                onInfoListener?.let { it.onCodecInitFail(mp, componentName) }
            }
        })

        player?.setOnCompletionListener { mediaPlayer ->
            fireStop()
            onCompletionListener?.onCompletion(mediaPlayer)
        }

        player?.setOnErrorListener { mediaPlayer, what, extra ->
            fireFatalError(what.toString(), extra.toString())
            onErrorListener?.let { it.onError(mediaPlayer, what, extra) } ?: false
        }

    }

    override fun unregisterListeners() {
        // The caller's listeners, which may be null, go straight onto the player, so later
        // callbacks skip the adapter.
        player?.setOnPreparedListener(onPreparedListener)
        player?.setOnInfoListener(onInfoListener)
        player?.setOnCompletionListener(onCompletionListener)
        player?.setOnErrorListener(onErrorListener)

        joinTimer?.stop()
        pauseTimer?.stop()
        // The timers are dropped so that a later registerListeners builds new ones.
        joinTimer = null
        pauseTimer = null

        super.unregisterListeners()
    }

    override fun getRendition(): String? {
        return player?.let {
            val w: Int = it.getVideoWidth()
            val h: Int = it.getVideoHeight()
            // A null bitrate, read from getBandwidth, counts as 0 in the rendition string.
            val br = (this.bitrate ?: 0).toDouble()
            // This return exits getRendition from inside let; with no player the result is null.
            return YouboraUtil.buildRenditionString(w, h, br)
        }
    }

    override fun getPlayerName(): String = "Catenoid"

    override fun getPlayerVersion(): String? {
        return player?.getVersion()
    }

    override fun getBitrate(): Long? {
        return player?.getBandwidth()
    }

    override fun getVideoCodec(): String? {
        return player?.getVideoCodecName()
    }

    override fun getDuration(): Double? {
        // The player's millisecond values become seconds, so 90500 becomes 90.5; getPlayhead does
        // the same.
        return player?.duration?.div(1000.0)
    }

    override fun getPlayhead(): Double? {
        return player?.currentPosition?.div(1000.0)
    }

    private fun createJoinTimer(): Timer {
        return Timer(object : Timer.TimerEventListener {
            override fun onTimerEvent(sinceLast: Long) {
                // Join is reported once the playhead moves past its value at start
                getPlayhead()?.let { currentPlayhead ->
                    if (currentPlayhead > startPlayhead) {
                        fireJoin()
                        YouboraLog.debug("Detected join time at playhead: $currentPlayhead")
                        // The join timer stops itself, so join fires only once after each prepare,
                        // and pause tracking starts only after join.
                        pauseTimer?.start()
                        joinTimer?.stop()
                    }
                }
            }
        }, 10)
    }

    private fun createPauseTimer(): Timer {
        return Timer(object : Timer.TimerEventListener {
            override fun onTimerEvent(sinceLast: Long) {
                // Each tick reads the play state instead of relying on callbacks. A null player
                // counts as not playing and fires pause.
                if (player?.isPlaying == true) {
                    fireResume()
                } else {
                    firePause()

                }
            }

        }, 100)
    }
}
