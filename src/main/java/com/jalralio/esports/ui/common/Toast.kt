/*
 * Gives showToast a plain form and an extension form.
 */
package com.jalralio.esports.ui.common

import android.content.Context
import com.jalralio.esports.ui.screen.showToast

/** 短 Toast（同登录页的 showToast）。 */
fun toast(context: Context, message: String) = showToast(context, message)

/**
 * Both forms would share one JVM signature, so JvmName renames this one.
 */
@JvmName("toastHere")
fun Context.toast(message: String) = showToast(this, message)
