/*
 * Holds one dispute chat message and whether the current user sent it.
 */
package com.jalralio.esports.ui.screen

data class DisputeMsg(val content: String, val senderLabel: String, val createdAt: String, val isMe: Boolean)
