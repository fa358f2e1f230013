package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonObject

/** Item content for lazy `items`: renders each entry as a `DmBubble`. */
internal class ClubDmItemContent(
  private val items: List<Any?>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, i: Int) {
    // Every entry must be a JsonObject; null or any other type makes the cast throw.
    DmBubble(items[i] as JsonObject)
  }
}
