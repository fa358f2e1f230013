/*
 * Looks up the hours value at an index and returns its content type.
 */
package com.jalralio.esports.ui.screen

class HoursContentTypeAdapter(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
