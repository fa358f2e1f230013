package com.jalralio.esports.ui.screen

import androidx.compose.runtime.MutableIntState

// Click handler of an insurance slot chip: stores the chosen slot count.
internal class InsuranceSlotSelect(
    private val slots: Int,
    insuranceSlotsDelegate: MutableIntState,
) : () -> Unit {
    private val insuranceSlotsDelegate = insuranceSlotsDelegate
    /**
     * Writes the captured slot count, so the chip for that count becomes the selected one.
     */
    override fun invoke() {
        insuranceSlotsDelegate.intValue = slots
    }
}
