package com.jalralio.esports.ui.screen

/** Default per-item lambda for lazy `items`; always yields null. */
internal object ClubDmItemDefaultKey : (Any?) -> Any? {
  /**
   * The argument is never read, so every item, null included, gets null.
   */
  override fun invoke(o: Any?): Any? = null
}
