package com.jalralio.esports.ui.screen

/**
 * Key function that returns null for every item, whatever it holds.
 */
object NullItemKey : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
