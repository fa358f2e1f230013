/*
 * Content-type function returning null for every order, so none differ.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.BoardOrder

internal object BoardItemNoContentType : (BoardOrder) -> Any? {
    override fun invoke(order: BoardOrder): Any? = null
}
