/*
 * A function that ignores its argument and always returns null.
 */
package com.jalralio.esports.ui.common

internal object ImageThumbItemsNoKey : Function1<Any?, Void?> {
    override fun invoke(params: Any?): Void? = null
}
