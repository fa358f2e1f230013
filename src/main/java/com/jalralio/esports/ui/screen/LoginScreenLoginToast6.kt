package com.jalralio.esports.ui.screen

import android.content.Context

/**
 * Binds a Context so callers pass only the message text.
 */
private class LoginScreenLoginToast6(private val `$context`: Context): Function1<String, Unit> {
  override fun invoke(p1: String): Unit {
    return showToast(`$context`, p1)
  }
}
