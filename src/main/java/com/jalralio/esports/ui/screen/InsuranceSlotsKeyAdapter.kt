package com.jalralio.esports.ui.screen

/**
 * Looks up the slot count at an index and returns its key.
 */
class InsuranceSlotsKeyAdapter(
    private val key: (Int) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
