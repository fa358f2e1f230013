/*
 * Plays at most one voice message at a time for the whole process, tracked by message id. toggle
 * stops whatever is active and then prepares the new url asynchronously. playingId is Compose
 * state, so message rows can see which one is active. Completion, playback errors and setup
 * failures all end in stop, which clears playingId.
 */
package com.jalralio.esports.ui.screen

import android.media.MediaPlayer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 语音消息播放：点一条停掉上一条，同一条再点即停。 */
internal object VoicePlayer {
    private var player: MediaPlayer? = null
    var playingId by mutableStateOf("")
        private set

    fun toggle(url: String, id: String, onError: (String) -> Unit) {
        if (playingId == id) { stop(); return }     // 正在播这条 → 停
        stop()                                      // 先停上一条
        try {
            val p = MediaPlayer()
            player = p
            p.setDataSource(url)
            // Playback starts only once the asynchronous prepare has finished.
            p.setOnPreparedListener { it.start() }
            p.setOnCompletionListener { stop() }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            p.setOnErrorListener { _, _, _ -> stop(); onError("语音播放失败"); true }
            p.prepareAsync()
            playingId = id
        } catch (_: Exception) {
            stop()
            onError("语音播放失败")
        }
    }

    fun stop() {
        val p = player
        // Fields are cleared before stop/release, so a listener that re-enters stop finds nothing
        // left to do.
        player = null
        playingId = ""
        if (p != null) {
            try {
                p.stop()
            } catch (_: Exception) {
            }
        }
        if (p != null) {
            try {
                p.release()
            } catch (_: Exception) {
            }
        }
    }
}
