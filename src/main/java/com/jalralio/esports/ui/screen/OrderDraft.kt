/*
 * Holds one shared PublishDraft in a singleton; clear resets it to null.
 */
package com.jalralio.esports.ui.screen

object OrderDraft {
    var data: PublishDraft? = null

    fun clear() {
        data = null
    }
}
