package com.jalralio.esports.ui.screen

/**
 * Looks up the option string at an index and returns its content type.
 */
class OptionRowContentTypeAdapter(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
