package com.jalralio.esports.ui.screen

/** 首页轮播 Banner（GET /public/banners）。 */
data class HomeBanner(
    val id: Int,
    val title: String,
    val image: String,
    val link: String,
    val subtitle: String? = null,
)
