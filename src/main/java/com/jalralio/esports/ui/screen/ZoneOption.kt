package com.jalralio.esports.ui.screen

/** 专区选项：id 与显示值。 */
data class ZoneOption(val id: Int, val value: String)
