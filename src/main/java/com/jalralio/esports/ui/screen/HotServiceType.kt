package com.jalralio.esports.ui.screen

/** 热门类型条目：类型→占比百分比 */
data class HotServiceType(val label: String, val percent: Int)
