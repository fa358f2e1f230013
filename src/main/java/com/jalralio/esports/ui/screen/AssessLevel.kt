/*
 * Immutable record of lv, a count, and understand and skill text.
 */
package com.jalralio.esports.ui.screen

data class AssessLevel(
    val lv: String, val count: Int, val understand: String, val skill: String,
)
