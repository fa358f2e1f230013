package com.jalralio.esports.ui.screen

/** 可选项：名称 + 价格文本 */
internal data class DynOption(val name: String, val price: String)
