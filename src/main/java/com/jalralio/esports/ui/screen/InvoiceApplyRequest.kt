/*
 * Sends a merchant invoice application through the shared API service as a JSON body, trimming
 * every field first; a blank content falls back to a fixed default text.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.jsonBody

internal suspend fun invoiceApplyRequest(
    amount: String,
    title: String,
    taxNo: String,
    content: String,
    receiverEmail: String,
) =
    ApiClient.service.merchantInvoiceApply(
        jsonBody(
            "amount" to amount.trim(),
            "title" to title.trim(),
            "tax_no" to taxNo.trim(),
            "content" to content.trim().ifBlank { "服务费" },
            "receiver_email" to receiverEmail.trim(),
        ),
    )
