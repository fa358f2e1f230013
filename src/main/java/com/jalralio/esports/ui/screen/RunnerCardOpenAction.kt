/*
 * Wraps a card click so it reports the runner's id to onOpenRunner.
 */
package com.jalralio.esports.ui.screen

internal class RunnerCardOpenAction(
    private val onOpenRunner: (Int) -> Unit,
    private val hit: RunnerHit,
) : () -> Unit {
    override fun invoke() {
        onOpenRunner(hit.id)
    }
}
