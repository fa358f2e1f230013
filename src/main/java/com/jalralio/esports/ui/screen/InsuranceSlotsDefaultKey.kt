package com.jalralio.esports.ui.screen

/**
 * A key function that ignores its item and always returns null.
 */
object InsuranceSlotsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
