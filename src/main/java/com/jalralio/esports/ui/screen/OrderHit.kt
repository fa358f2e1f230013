/*
 * Immutable order summary; price and creation time stay as plain strings.
 */
package com.jalralio.esports.ui.screen

data class OrderHit(
    val id: Int,
    val orderNo: String,
    val requirement: String,
    val price: String,
    val serviceType: Int,
    val gameName: String,
    val createdAt: String
)
