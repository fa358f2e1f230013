/*
 * Pairs a letter label with the list of GameRef entries under it.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.GameRef

data class GameGroup(val letter: String, val games: List<GameRef>)
