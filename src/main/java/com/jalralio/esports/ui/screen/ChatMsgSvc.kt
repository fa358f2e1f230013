/*
 * Immutable value holding one chat message's content, type, sender, time and mine flag.
 */
package com.jalralio.esports.ui.screen

data class ChatMsgSvc(val id: Int, val content: String, val msgType: String, val senderId: Int, val senderName: String, val mine: Boolean, val time: String)
