package com.jalralio.esports.ui.screen

/** 标签语义色：常规 / 金 / 危险 */
enum class TagTone { Normal, Gold, Danger }
