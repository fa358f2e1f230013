package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

/**
 * Captures a view model, context and eight states so a no-argument click can forward them, in
 * order, to ClubInfoPaneClick.onClick.
 */
internal class ClubInfoPaneClickLambda(
  private val model: ClubWorkbenchViewModel,
  private val context: Context,
  private val state0: MutableState<Any?>,
  private val state1: MutableState<Any?>,
  private val state2: MutableState<Any?>,
  private val state3: MutableState<Any?>,
  private val state4: MutableState<Any?>,
  private val state5: MutableState<Any?>,
  private val state6: MutableState<Any?>,
  private val state7: MutableState<Any?>,
) : () -> Unit {
  override fun invoke() {
    ClubInfoPaneClick.onClick(model, context, state0, state1, state2, state3, state4, state5, state6, state7)
  }
}

/**
 * The pane's save click: saves the profile from the states (avatar, name, intro, contact name,
 * contact phone, bank name, bank account) and closes editing (the last state).
 */
internal object ClubInfoPaneClick {
  fun onClick(
    model: ClubWorkbenchViewModel,
    context: Context,
    avatarUri: MutableState<Any?>,
    name: MutableState<Any?>,
    intro: MutableState<Any?>,
    contactName: MutableState<Any?>,
    contactPhone: MutableState<Any?>,
    bankName: MutableState<Any?>,
    bankAccount: MutableState<Any?>,
    editing: MutableState<Any?>,
  ) {
    model.updateProfile(
      context, name.value as String, avatarUri.value as Uri?, intro.value as String, contactName.value as String,
      contactPhone.value as String, bankName.value as String, bankAccount.value as String,
    )
    editing.value = false
  }
}
