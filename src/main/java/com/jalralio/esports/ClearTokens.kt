/*
 * Wraps TokenStore.clear in a suspend function that only code in this file can call.
 */
package com.jalralio.esports

import com.jalralio.esports.core.net.TokenStore

private suspend fun clearTokens() {
    TokenStore.clear()
}
