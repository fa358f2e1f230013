/*
 * Uploads a picked image, then sends its key to the active conversation; any failure shows a toast
 * with the error or a fallback text.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.jalralio.esports.core.im.ImClient
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.ui.common.toast

suspend fun uploadChatImage(
    context: Context,
    uri: Uri,
    active: String,
    uploading: MutableState<Boolean>,
) {
    uploading.value = true
    try {
        val picked = Uploader.upload(context, uri, "chat")
        ImClient.sendImage(active, picked.key, uri.toString())
    } catch (e: Exception) {
        context.toast(e.message ?: "图片发送失败，请重试")
    } finally {
        // Cleared in finally so the image button re-enables after either outcome.
        uploading.value = false
    }
}
