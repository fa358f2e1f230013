package com.jalralio.esports.ui.screen

/** Maps an item index to the key computed for the item at that index. */
internal class ClubDmItemKeyAdapter(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * i must lie within items' indices, or List.get throws IndexOutOfBoundsException.
   */
  override fun invoke(i: Int): Any? = key(items[i])
}
