/*
 * An immutable value holding one credit log entry, compared by all five fields.
 */
package com.jalralio.esports.ui.screen

data class CreditLogItem(
    val change: Int, val reason: String,
    val remark: String, val createdAt: String, val after: Int,
)
