package com.jalralio.esports.ui.screen

/** 游戏引用：id、名称与图标。 */
internal data class ZoneGameRef(val id: Int, val name: String, val icon: String)
