package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Forwards to onOneKeyLoginClick the same way as WechatLoginClick, but with no CoroutineScope
 * among the captured values.
 */
private class OneKeyLoginClick(private val agreed: MutableState<Boolean>,
                               private val context: Context,
                               private val oneKeyLoading: MutableState<Boolean>,
                               private val model: LoginViewModel,
                               private val onLoggedIn: () -> Unit
): Function0<Any?> {
  override fun invoke(): Any? {
    return onOneKeyLoginClick(agreed, context, oneKeyLoading, model, onLoggedIn)
  }
}
