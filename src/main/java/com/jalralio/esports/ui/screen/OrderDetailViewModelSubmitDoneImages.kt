/*
 * Uploads images under "order", submits their keys as runner completion, and always clears
 * uploading.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri

import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall

internal suspend fun OrderDetailViewModel.submitDoneImagesTask(context: Context, uris: List<Uri>, msg: (String) -> Unit, after: () -> Unit, orderId: Int) = try {
    val keys = Uploader.uploadAll(context, uris, "order").map { it.key }
    apiCall { runnerComplete(orderId, keys) }
    // after runs only when upload and completion both succeed; ApiException text goes to msg.
    msg("完单图已上传，等待发单人验收"); after()
} catch (e: ApiException) { msg(e.message) } finally { uploading = false }
