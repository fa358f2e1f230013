/*
 * A lambda that ignores its argument and always returns null.
 */
package com.jalralio.esports.ui.screen

val ImChatListNoKey = { _: Any? -> null }
