/*
 * Pairs a payment channel identifier with its display name.
 */
package com.jalralio.esports.ui.screen

data class PayChannel(val channel: String, val name: String)
