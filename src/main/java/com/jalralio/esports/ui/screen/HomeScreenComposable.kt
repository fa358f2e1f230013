package com.jalralio.esports.ui.screen

import androidx.compose.runtime.Composer

/**
 * Captures the screen's callbacks, view model and the changed, changed1 and defaults values once,
 * so the same state is replayed whenever this is invoked.
 */
class HomeScreenComposable(
    private val onAction0: () -> Unit,
    private val onAction1: () -> Unit,
    private val onAction2: () -> Unit,
    private val onSelect3: (Any?) -> Unit,
    private val onSelect4: (Any?) -> Unit,
    private val onAction5: () -> Unit,
    private val onAction6: () -> Unit,
    private val onAction7: () -> Unit,
    private val onSelect8: (Any?) -> Unit,
    private val onSelect9: (Any?) -> Unit,
    private val onAction10: () -> Unit,
    private val onAction11: () -> Unit,
    private val viewModel: HomeViewModel,
    private val changed: Int,
    private val changed1: Int,
    private val defaults: Int,
) : (Composer, Int) -> Unit {
    /**
     * Only composer and force vary between calls; everything else comes from construction time.
     */
    override fun invoke(composer: Composer, force: Int) {
        homeScreenContent(
            onAction0 = onAction0,
            onAction1 = onAction1,
            onAction2 = onAction2,
            onSelect3 = onSelect3,
            onSelect4 = onSelect4,
            onAction5 = onAction5,
            onAction6 = onAction6,
            onAction7 = onAction7,
            onSelect8 = onSelect8,
            onSelect9 = onSelect9,
            onAction10 = onAction10,
            onAction11 = onAction11,
            viewModel = viewModel,
            changed = changed,
            changed1 = changed1,
            defaults = defaults,
            composer = composer,
            force = force,
        )
    }
}
