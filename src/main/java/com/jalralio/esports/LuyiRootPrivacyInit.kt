/*
 * Records privacy consent, initializes push, number auth and sharing, starts an update check, and
 * only then sets step to 2.
 */
package com.jalralio.esports

import android.content.Context
import androidx.compose.runtime.MutableIntState
import com.jalralio.esports.core.auth.NumberAuthManager
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.update.AppUpdateManager
import com.jalralio.esports.push.PushManager
import com.jalralio.esports.share.ShareManager

suspend fun luyiRootPrivacyInit(context: Context, step: MutableIntState) {
    TokenStore.setPrivacyAgreed(true)
    PushManager.init(context)
    NumberAuthManager.init(context)
    ShareManager.init(context)
    AppUpdateManager.autoCheck(context)
    // This is set last, so step becomes 2 only after every call above returns.
    step.intValue = 2
}
