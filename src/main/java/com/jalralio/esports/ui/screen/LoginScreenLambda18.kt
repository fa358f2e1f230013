package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the screen state this callback needs and passes it to loginScreenLambda18 on every call;
 * unlike Lambda19 it also carries a CoroutineScope.
 */
private class LoginScreenLambda18(private val `$iseGesture`: MutableState<Boolean>,
                                  private val `$context`: Context,
                                  private val `$pwd`: MutableState<Boolean>,
                                  private val `$scope`: CoroutineScope,
                                  private val `$model`: LoginViewModel,
                                  private val `$onLoggedIn`: () -> Unit
): Function0<Any?> {
  override fun invoke(): Any? {
    return loginScreenLambda18(`$iseGesture`,`$context`,`$pwd`,`$scope`,`$model`,`$onLoggedIn`)
  }
}
