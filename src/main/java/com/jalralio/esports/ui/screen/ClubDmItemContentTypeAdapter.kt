package com.jalralio.esports.ui.screen

/** Maps an item index to the content type computed for the item at that index. */
internal class ClubDmItemContentTypeAdapter(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * Same bounds rule as the key adapter: an out-of-range i makes get throw.
   */
  override fun invoke(i: Int): Any? = contentType(items[i])
}
