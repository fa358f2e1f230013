/*
 * Maps a list index to the content type of that runner through contentType.
 */
package com.jalralio.esports.ui.screen

internal class RunnerItemContentType(
    private val contentType: (RunnerHit) -> Any?,
    private val items: List<RunnerHit>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
