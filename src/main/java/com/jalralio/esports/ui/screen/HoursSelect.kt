package com.jalralio.esports.ui.screen

import androidx.compose.runtime.MutableIntState

// Click handler of an hours chip: stores the chosen number of hours.
internal class HoursSelect(
    private val hours: Int,
    hoursDelegate: MutableIntState,
) : () -> Unit {
    private val hoursDelegate = hoursDelegate
    /**
     * Clicking an already selected chip writes the same value again.
     */
    override fun invoke() {
        hoursDelegate.intValue = hours
    }
}
