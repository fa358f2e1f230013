/*
 * Sort options for the board, each with a display label string.
 */
package com.jalralio.esports.ui.screen

enum class BoardSort(val label: String) { New("最新"), Price("价格高"), Fast("时限短") }
