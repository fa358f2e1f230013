package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * Holds every value the list content needs so the list builder can be passed around as a plain
 * (LazyListScope) -> Unit; nothing is copied or recomputed per call.
 */
class HomeScreenLazyListContent(
    private val viewModel: HomeViewModel,
    private val onAction1: () -> Unit,
    private val onAction2: () -> Unit,
    private val context: Context,
    private val onAction4: () -> Unit,
    private val onAction5: () -> Unit,
    private val onAction6: () -> Unit,
    private val onAction7: () -> Unit,
    private val items: List<*>,
    private val onSelect9: (Any?) -> Unit,
    private val state: MutableState<Boolean>,
    private val onAction11: () -> Unit,
    private val onAction12: () -> Unit,
    private val onSelect13: (Any?) -> Unit,
    private val onSelect14: (Any?) -> Unit,
    private val onPublish: (Int) -> Unit = {},
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Arguments are forwarded unchanged, with the receiving scope supplied last, so each
        // invocation builds against the scope it is given.
        homeScreenLazyListContent(
            viewModel = viewModel,
            onAction1 = onAction1,
            onAction2 = onAction2,
            context = context,
            onAction4 = onAction4,
            onAction5 = onAction5,
            onAction6 = onAction6,
            onAction7 = onAction7,
            items = items,
            onSelect9 = onSelect9,
            state = state,
            onAction11 = onAction11,
            onAction12 = onAction12,
            onSelect13 = onSelect13,
            onSelect14 = onSelect14,
            scope = scope,
            onPublish = onPublish,
        )
    }
}
