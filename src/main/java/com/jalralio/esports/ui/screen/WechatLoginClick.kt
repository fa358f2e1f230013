package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the screen state this callback needs and passes it to onWechatLoginClick on every call;
 * unlike OneKeyLoginClick it also carries a CoroutineScope.
 */
private class WechatLoginClick(private val agreed: MutableState<Boolean>,
                               private val context: Context,
                               private val wechatLoading: MutableState<Boolean>,
                               private val scope: CoroutineScope,
                               private val model: LoginViewModel,
                               private val onLoggedIn: () -> Unit
): Function0<Any?> {
  override fun invoke(): Any? {
    return onWechatLoginClick(agreed, context, wechatLoading, scope, model, onLoggedIn)
  }
}
