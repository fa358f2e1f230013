package com.jalralio.esports.ui.screen

/** 直播平台选项：code 随订单提交，name 用于展示。 */
data class LivePlatform(val code: String, val name: String)
