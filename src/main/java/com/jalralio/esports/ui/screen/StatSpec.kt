package com.jalralio.esports.ui.screen

/** 一条统计：标签 + 数值，带口径说明 */
data class StatSpec(val label: String, val value: String, val caliber: String)
