/*
 * Submits a club withdrawal request: it rejects an empty invoice list, uploads local images, posts
 * the trimmed amount with the image URLs, then shows a message and reloads.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.jsonBody

/** 提现申请（需上传发票照片，平台核对后对公付款）。 */
internal suspend fun ClubWorkbenchViewModel.submitWithdraw(amount: String, invoiceUris: List<Uri>, context: Context) {
    try {
        if (invoiceUris.isEmpty()) { flash = "请上传发票照片"; busy = false; return }
        // Remote URLs are kept as they are; local images are uploaded first
        val urls = invoiceUris.map { uri ->
            val s = uri.toString()
            // Any string starting with http, including https, counts as remote.
            if (s.startsWith("http")) uri.toString() else Uploader.upload(context, uri, "club").url
        }
        apiCall { ApiClient.service.clubWithdraw(jsonBody("amount" to amount.trim(), "invoice_images" to urls)) }
        flash = "提现申请已提交，平台核对发票后对公付款"; load()
    } catch (e: ApiException) {
        // Only ApiException is caught here; other exceptions propagate after finally clears busy.
        flash = e.message
    } finally {
        busy = false
    }
}
