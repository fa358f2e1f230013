package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

/**
 * Captures a view model, context and the pane's eight edit states so a no-argument save click
 * can forward them, in order, to ClubInfoPaneClick.onClick.
 */
internal class ClubInfoPaneSaveClick(
  private val model: ClubWorkbenchViewModel,
  private val context: Context,
  private val avatarUri: MutableState<Any?>,
  private val name: MutableState<Any?>,
  private val intro: MutableState<Any?>,
  private val contactName: MutableState<Any?>,
  private val contactPhone: MutableState<Any?>,
  private val bankName: MutableState<Any?>,
  private val bankAccount: MutableState<Any?>,
  private val editing: MutableState<Any?>,
) : () -> Unit {
  override fun invoke() {
    ClubInfoPaneClick.onClick(model, context, avatarUri, name, intro, contactName, contactPhone, bankName, bankAccount, editing)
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
