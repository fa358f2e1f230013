package com.jalralio.esports.ui.screen

import android.content.Context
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
