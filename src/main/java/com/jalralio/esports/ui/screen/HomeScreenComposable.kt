/*
 * Keeps the home screen's twelve navigation callbacks, its view model and three integers in one
 * object that can be called as a function of a Composer and an Int. Each call forwards every
 * stored value, plus the Composer and Int it receives, to homeScreenContent. As a result, the same
 * arguments reach the screen on every call.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.Composer

/**
 * Captures the screen's callbacks, view model and the changed, changedRest and defaults values once,
 * so the same state is replayed whenever this is invoked.
 */
class HomeScreenComposable(
    private val onGoAccept: () -> Unit,
    private val onSearch: () -> Unit,
    private val onGames: () -> Unit,
    private val onPublish: (Any?) -> Unit,
    private val onGameZone: (Any?) -> Unit,
    private val onActivities: () -> Unit,
    private val onRecommendClubs: () -> Unit,
    private val onRecommendRunners: () -> Unit,
    private val onClubDetail: (Any?) -> Unit,
    private val onEsportsmanDetail: (Any?) -> Unit,
    private val onScan: () -> Unit,
    private val onTradeGuide: () -> Unit,
    private val viewModel: HomeViewModel,
    private val changed: Int,
    private val changedRest: Int,
    private val defaults: Int,
) : (Composer, Int) -> Unit {
    /**
     * Only composer and force vary between calls; every other argument comes from the constructor.
     */
    override fun invoke(composer: Composer, force: Int) {
        // The stored changed, changedRest and defaults values are passed unchanged beside the
        // fresh force value.
        homeScreenContent(
            onGoAccept = onGoAccept,
            onSearch = onSearch,
            onGames = onGames,
            onPublish = onPublish,
            onGameZone = onGameZone,
            onActivities = onActivities,
            onRecommendClubs = onRecommendClubs,
            onRecommendRunners = onRecommendRunners,
            onClubDetail = onClubDetail,
            onEsportsmanDetail = onEsportsmanDetail,
            onScan = onScan,
            onTradeGuide = onTradeGuide,
            viewModel = viewModel,
            changed = changed,
            changedRest = changedRest,
            defaults = defaults,
            composer = composer,
            force = force,
        )
    }
}
