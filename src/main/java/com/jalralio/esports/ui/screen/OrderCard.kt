/*
 * Holds one card's five fields as an immutable value compared field by field.
 */
package com.jalralio.esports.ui.screen

data class OrderCard(val id: Int, val name: String, val icon: String, val isHot: Boolean, val reason: String)
