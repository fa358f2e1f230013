/*
 * Runs after login: binds the push alias to the stored user id, then shows the push-preference
 * notice only if it has not been seen.
 */
package com.jalralio.esports

import android.content.Context
import androidx.compose.runtime.MutableState
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.push.PushManager

/** 登录后动作：PushManager 绑定别名，并按是否已看过推送偏好提示设置弹窗状态。 */
suspend fun luyiRootLoginLaunch(context: Context, prefNotice: MutableState<Boolean>) {
    PushManager.bindAlias(context, TokenStore.userId().toInt())
    val seen = TokenStore.pushPrefNoticeSeen()
    prefNotice.value = !seen
}
