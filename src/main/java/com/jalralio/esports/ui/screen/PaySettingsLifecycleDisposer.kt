/*
 * Cleanup result for a DisposableEffect: disposing it removes the given observer from the owner's
 * lifecycle, so it stops receiving events.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class PaySettingsLifecycleDisposer(
    private val payLifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        payLifecycleOwner.lifecycle.removeObserver(observer)
    }
}
