/*
 * Looks up the slot count at an index and returns its content type.
 */
package com.jalralio.esports.ui.screen

class InsuranceSlotsContentTypeAdapter(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
