/*
 * Immutable record of a plan's id, name, accept flag, price text, days and benefits.
 */
package com.jalralio.esports.ui.screen

data class MembershipPlan(
    val id: Int,
    val name: String,
    val accept: Boolean,
    val price: String,
    val days: Int,
    val benefits: List<String>
)
