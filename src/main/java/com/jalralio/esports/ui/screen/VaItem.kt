package com.jalralio.esports.ui.screen

/** 介绍项：code + 标题 + 标签 + 说明 */
data class VaItem(val code: String, val name: String, val tag: String, val desc: String)
