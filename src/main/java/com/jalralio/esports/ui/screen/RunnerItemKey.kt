/*
 * Maps a list index to the key of that runner through key.
 */
package com.jalralio.esports.ui.screen

private class RunnerItemKey(
    private val key: (RunnerHit) -> Any?,
    private val items: List<RunnerHit>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
