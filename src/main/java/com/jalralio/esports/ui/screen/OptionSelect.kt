package com.jalralio.esports.ui.screen

// Click handler of an option chip: reports the chosen option.
internal class OptionSelect(
    private val onSelect: (String) -> Unit,
    private val option: String,
) : () -> Unit {
    override fun invoke() {
        // Hands back the captured option; the selection itself is held by the caller.
        onSelect(option)
    }
}
