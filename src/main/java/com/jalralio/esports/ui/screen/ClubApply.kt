/*
 * Submits a club application from the workbench view model by choosing a license image value,
 * posting the form through apiCall, then reporting the outcome in flash and reloading with load.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.str

internal suspend fun ClubWorkbenchViewModel.clubApply(
    licenseUri: Uri?,
    context: Context,
    name: String,
    company: String,
    licenseNo: String,
    intro: String,
    contactName: String,
    contactPhone: String,
    bankName: String,
    bankAccount: String,
) {
    try {
        // Keep the stored license when none is picked; only local files are uploaded.
        val license = if (licenseUri == null) {
            mine?.str("license_image").orEmpty()
        } else if (licenseUri.toString().startsWith("http")) {
            licenseUri.toString()
        } else {
            Uploader.upload(context, licenseUri, "club").url
        }
        apiCall {
            clubApplyRequest(name, company, licenseNo, license, intro, contactName, contactPhone, bankName, bankAccount)
        }
        flash = "入驻申请已提交，等待平台开通"
        load()
    } catch (e: ApiException) {
        // Only ApiException is caught here; other exceptions propagate, though finally still runs.
        flash = e.message
    } finally {
        // Cleared whether the call succeeds or throws; this function never sets busy itself.
        busy = false
    }
}
