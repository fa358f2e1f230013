/*
 * Bundles the home screen list's view model, context, callbacks, item list and a boolean
 * MutableState into one object that can be called on a LazyListScope. Each call hands all of them,
 * together with the receiving scope, to homeScreenLazyListContent.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * onPublish takes an Int here and defaults to an empty lambda, so omitting it yields a publish
 * action that does nothing.
 */
class HomeScreenLazyListContent(
    private val viewModel: HomeViewModel,
    private val onSearch: () -> Unit,
    private val onScan: () -> Unit,
    private val context: Context,
    private val onGoAccept: () -> Unit,
    private val onGames: () -> Unit,
    private val onActivities: () -> Unit,
    private val onTradeGuide: () -> Unit,
    private val items: List<*>,
    private val onGameZone: (Any?) -> Unit,
    private val state: MutableState<Boolean>,
    private val onRecommendClubs: () -> Unit,
    private val onRecommendRunners: () -> Unit,
    private val onClubDetail: (Any?) -> Unit,
    private val onEsportsmanDetail: (Any?) -> Unit,
    private val onPublish: (Int) -> Unit = {},
) : (LazyListScope) -> Unit {
    // The state object is passed by reference, so writes made while building the list are visible
    // to every holder of it.
    override fun invoke(scope: LazyListScope) {
        homeScreenLazyListContent(
            viewModel = viewModel,
            onSearch = onSearch,
            onScan = onScan,
            context = context,
            onGoAccept = onGoAccept,
            onGames = onGames,
            onActivities = onActivities,
            onTradeGuide = onTradeGuide,
            items = items,
            onGameZone = onGameZone,
            state = state,
            onRecommendClubs = onRecommendClubs,
            onRecommendRunners = onRecommendRunners,
            onClubDetail = onClubDetail,
            onEsportsmanDetail = onEsportsmanDetail,
            scope = scope,
            onPublish = onPublish,
        )
    }
}
