/*
 * Holds the title, channel and progress text of one welfare project entry.
 */
package com.jalralio.esports.ui.screen

data class WelfareProjectItem(val title: String, val channel: String, val progress: String)
