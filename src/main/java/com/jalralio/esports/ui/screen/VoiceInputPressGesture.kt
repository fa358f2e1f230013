/*
 * Runs one press gesture for voice input. onPress decides whether input starts. Only if it does, a
 * normal release calls onRelease and a cancelled press calls onCancel.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class VoiceInputPressGesture(
    private val onPress: () -> Boolean,
    private val onRelease: () -> Unit,
    private val onCancel: () -> Unit,
    private val started: MutableState<Boolean>,
) : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(scope: PressGestureScope, offset: Offset) {
        started.value = onPress()
        if (started.value) {
            if (scope.tryAwaitRelease()) {
                onRelease()
            } else {
                onCancel()
            }
        }
        // Reset on every path, so started is false after each gesture, even when onPress returned
        // false.
        started.value = false
    }
}
