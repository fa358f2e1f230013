/*
 * Immutable runner record with identity, level, availability, order count and average rating.
 */
package com.jalralio.esports.ui.screen

data class PublishRunner(
    val userId: Int,
    val nickname: String,
    val avatar: String,
    val level: Int,
    val available: Boolean,
    val orderCount: Int,
    val ratingAvg: Double
)
