package com.jalralio.esports.ui.screen

/** 文档块：可选标题 + 段落 */
internal data class DocBlock(val heading: String?, val paras: List<String>)
