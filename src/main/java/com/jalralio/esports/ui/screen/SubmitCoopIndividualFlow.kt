/*
 * Submits an individual cooperation application by resolving a license URL, posting company,
 * license and bank details, and passing the result to the view model. Status goes to the view
 * model's flash message, and coopBusy is cleared however the flow ends.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.jsonBody

internal suspend fun submitCoopIndividualFlow(
    licenseUri: Uri?,
    viewModel: RunnerWorkbenchViewModel,
    context: Context,
    company: String,
    bank: String,
) {
    try {
        // Reuse an existing remote license, otherwise upload the picked file first
        val coopLicense = when {
            // With no new pick, the license already stored on the view model is sent.
            licenseUri == null -> viewModel.coopLicense
            // A URI beginning with http is taken as already uploaded.
            licenseUri.toString().startsWith("http") -> licenseUri.toString()
            else -> Uploader.upload(context, licenseUri, "license").url
        }
        viewModel.applyCooperation(
            apiCall {
                ApiClient.service.cooperationIndividualVerify(
                    jsonBody(
                        "company_name" to company.trim(),
                        "license" to coopLicense,
                        "bank_account" to bank.trim(),
                    ),
                )
            },
        )
        viewModel.flash = "资质已提交，等待平台审核"
    } catch (failure: ApiException) {
        // Only ApiException is caught; other errors propagate after finally runs.
        viewModel.flash = failure.message
    } finally {
        viewModel.coopBusy = false
    }
}
