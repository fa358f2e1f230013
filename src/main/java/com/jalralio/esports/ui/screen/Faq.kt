package com.jalralio.esports.ui.screen

/** 问答项 */
internal data class Faq(val q: String, val a: String)
