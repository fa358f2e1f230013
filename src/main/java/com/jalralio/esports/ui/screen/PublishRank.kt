package com.jalralio.esports.ui.screen

/** 分数选项：name 用于展示，value 为真实分值。 */
data class PublishRank(val id: Int, val name: String, val value: Int)
