package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Forwards to loginScreenLambda19 the same way as Lambda18, but with no CoroutineScope among the
 * captured values.
 */
private class LoginScreenLambda19(private val `$iseGesture`: MutableState<Boolean>,
                                  private val `$context`: Context,
                                  private val `$pwd`: MutableState<Boolean>,
                                  private val `$model`: LoginViewModel,
                                  private val `$onLoggedIn`: () -> Unit
): Function0<Any?> {
  override fun invoke(): Any? {
    return loginScreenLambda19(`$iseGesture`,`$context`,`$pwd`,`$model`,`$onLoggedIn`)
  }
}
