/*
 * Plain value holder for one game entry with its hot flag and reason.
 */
package com.jalralio.esports.ui.screen

data class QuickGame(val id: Int, val name: String, val icon: String, val isHot: Boolean, val reason: String)
