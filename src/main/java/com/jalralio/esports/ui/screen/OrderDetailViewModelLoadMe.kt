package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

/**
 * No error handling here, so any exception reaches the caller unchanged.
 */
private suspend fun loadMe() = ApiClient.service.me()
