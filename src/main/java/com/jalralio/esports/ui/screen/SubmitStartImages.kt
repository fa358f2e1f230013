/*
 * Uploads the chosen images, then posts their keys as the order's start images; success shows a
 * message and runs after, while an API error shows its message.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.ImagesReq
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall

internal suspend fun submitStartImagesTask(
    context: Context,
    uris: List<Uri>,
    msg: (String) -> Unit,
    after: () -> Unit,
    model: OrderDetailViewModel,
    orderId: Int
) {
    try {
        val uploaded = Uploader.uploadAll(context, uris, "order")
        // Only the keys returned by uploadAll are sent to the server.
        apiCall { ApiClient.service.runnerStartImages(orderId, ImagesReq(uploaded.map { it.key })) }
        msg("首图已上传，等待发单人确认开局")
        after()
    } catch (e: ApiException) {
        msg(e.message)
    } finally {
        // This runs on success and on failure, so the uploading flag is cleared either way.
        model.uploading = false
    }
}
