/*
 * Renders the runner card for the runner at a given list index.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class RunnerItemContent(
    private val items: List<RunnerHit>,
    private val onOpenRunner: (Int) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val hit = items[index]
        // Keyed on callback and hit, so recomposition reuses one action object instead of building
        // a new one.
        RunnerCard(hit = hit, onOpen = remember(onOpenRunner, hit) { RunnerCardOpenAction(onOpenRunner, hit) })
    }
}
