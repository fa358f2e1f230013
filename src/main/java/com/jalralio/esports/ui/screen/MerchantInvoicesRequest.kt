/*
 * Fetches the merchant invoices from the shared API service, suspending meanwhile.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun merchantInvoicesRequest() = ApiClient.service.merchantInvoices()
