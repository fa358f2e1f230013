/*
 * Saves the club profile by first resolving the avatar, then posting the trimmed fields, then
 * reloading and reporting the result through flash. An http URL is kept as it is and a local image
 * is uploaded, while a null Uri falls back to the current avatar or an empty string.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.str

suspend fun ClubWorkbenchViewModel.updateProfileFlow(
    avatarUri: Uri?,
    context: Context,
    name: String,
    intro: String,
    contactName: String,
    contactPhone: String,
    bankName: String,
    bankAccount: String
) {
    // If the upload or the save throws ApiException, load is skipped and the exception's message
    // replaces flash.
    try {
        // Remote URLs are kept as they are; local images are uploaded first
        val avatar = avatarUri?.let { uri ->
            if (uri.toString().startsWith("http")) uri.toString() else Uploader.upload(context, uri, "club").url
        } ?: mine?.str("avatar") ?: ""
        apiCall {
            ApiClient.service.clubUpdateProfile(jsonBody(
                "name" to name.trim(),
                "avatar" to avatar,
                "intro" to intro.trim(),
                "contact_name" to contactName.trim(),
                "contact_phone" to contactPhone.trim(),
                "bank_name" to bankName.trim(),
                "bank_account" to bankAccount.trim()
            ))
        }
        flash = "俱乐部资料已保存"
        load()
    } catch (e: ApiException) {
        flash = e.message
    } finally {
        // Cleared on every exit path, so busy never stays set after a failure.
        busy = false
    }
}
