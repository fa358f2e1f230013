/*
 * Holds a game server option; every Steam option shares the key "steam" whatever its id.
 */
package com.jalralio.esports.ui.screen

/** 游戏区（服务器）选项：base 为名称，steam 区走独立键。 */
internal data class ZoneServerOption(val id: Int, val base: String, val steam: Boolean) {
    val key: String get() = if (steam) "steam" else id.toString()
}
