/*
 * Uploads a chosen image, saves the resulting URL as the profile avatar and reloads, reporting the
 * outcome in the flash message.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.jsonBody
import kotlinx.coroutines.launch

private fun SettingsExtraViewModel.uploadAvatar(context: Context, uri: Uri) {
    viewModelScope.launch {
        try {
            // The upload has to finish first, because its URL goes into the profile update.
            val up = Uploader.upload(context, uri, "avatar")
            apiCall {
                ApiClient.service.updateProfile(jsonBody(
                    "avatar" to up.url,
                    "nickname" to (me?.nickname ?: "")))
            }
            flash = "头像已更新"
            // Reached only when both the upload and the update succeeded.
            load()
        } catch (e: ApiException) {
            // An ApiException from either step becomes the flash message.
            flash = e.message
        } finally {
            // Clears busy on success and on failure.
            busy = false
        }
    }
}
