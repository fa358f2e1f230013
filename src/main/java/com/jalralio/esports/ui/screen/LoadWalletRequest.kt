/*
 * Returns the envelope from one suspending wallet call, with its payload typed as WalletData.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.WalletData

internal suspend fun loadWalletRequest(): ApiEnvelope<WalletData> = ApiClient.service.wallet()
