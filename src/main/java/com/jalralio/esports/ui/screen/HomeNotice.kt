package com.jalralio.esports.ui.screen

/** 首页动态公告（GET /public/notices）。 */
data class HomeNotice(val id: Int, val title: String, val content: String)
