/*
 * Hands each message it is given to showToast along with its stored Context.
 */
package com.jalralio.esports.ui.screen

import android.content.Context

private class PasswordLoginToast(private val context: Context): Function1<String, Unit> {
  override fun invoke(message: String): Unit {
    return showToast(context, message)
  }
}
