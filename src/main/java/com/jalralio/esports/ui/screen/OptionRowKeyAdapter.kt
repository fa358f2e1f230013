package com.jalralio.esports.ui.screen

/**
 * Looks up the option string at an index and returns its key.
 */
class OptionRowKeyAdapter(
    private val key: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
