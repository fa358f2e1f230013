/*
 * Requests club income for the given month string, passed unchanged as month.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun fetchIncome(month: String) = ApiClient.service.clubIncome(month = month)
