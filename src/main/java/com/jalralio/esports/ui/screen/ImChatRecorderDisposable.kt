/*
 * Stops the voice recorder and any voice playback when the effect is disposed.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.DisposableEffectResult

internal class ImChatRecorderDisposable(private val recorder: VoiceRecorder) : DisposableEffectResult {
    override fun dispose() {
        recorder.stop()
        VoicePlayer.stop()
    }
}
