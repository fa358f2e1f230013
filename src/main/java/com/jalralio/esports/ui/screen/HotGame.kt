package com.jalralio.esports.ui.screen

/** 热门游戏。 */
data class HotGame(val id: Int, val name: String, val icon: String, val orderCount: Int, val rank: Int, val heat: Int)
