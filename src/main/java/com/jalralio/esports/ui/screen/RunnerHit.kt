/*
 * Holds one runner result as immutable values.
 */
package com.jalralio.esports.ui.screen

data class RunnerHit(
    val id: Int,
    val nickname: String,
    val avatar: String,
    val creditScore: Int,
    val games: String,
    val finishedCount: Int,
    val intro: String,
)
