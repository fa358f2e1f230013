/*
 * Holds one review's integer score, its text and its creation time as a string.
 */
package com.jalralio.esports.ui.screen

data class ReviewInfo(
        val score: Int,
        val content: String,
        val createdAt: String,
)
