/*
 * Plays or stops a message's voice clip through VoicePlayer, using voiceUrl and falling back to
 * voiceKey.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import com.jalralio.esports.core.im.ImMessage
import com.jalralio.esports.ui.common.toast

internal class ToggleVoiceAction(
    private val m: ImMessage,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val k = m.voiceUrl.ifBlank { m.voiceKey }
        // If both are blank, nothing happens.
        if (k.isNotBlank()) VoicePlayer.toggle(k, m.clientMsgId) { toast(context, it) }
    }
}
