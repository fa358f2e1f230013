/*
 * A payment channel with display text and an enabled flag.
 */
package com.jalralio.esports.ui.common

data class PayMethodItem(
    val channel: String,
    val name: String,
    val subtitle: String? = null,
    val enabled: Boolean = true,
)
