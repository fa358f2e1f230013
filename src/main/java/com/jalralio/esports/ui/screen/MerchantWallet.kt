/*
 * Fetches the wallet from the shared API service as a typed WalletData envelope.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.WalletData

internal suspend fun loadWallet(): ApiEnvelope<WalletData> = ApiClient.service.wallet()
