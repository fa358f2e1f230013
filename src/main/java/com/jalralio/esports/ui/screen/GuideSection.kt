package com.jalralio.esports.ui.screen

/** 指南中的一段章节。 */
internal data class GuideSection(val title: String, val items: List<String>)
