/*
 * Holds one chat group's list-row data, including its unread count and mention flag.
 */
package com.jalralio.esports.ui.screen

/**
 * Omitted fields default to type "order" and club and runner ids of 0.
 */
data class MsgGroup(
    val id: Int,
    val name: String,
    val last: String,
    val time: String,
    val unread: Int,
    val atMe: Boolean,
    /** 群类型 */
    val type: String = "order",
    /** 所属车队 id */
    val clubId: Int = 0,
    /** 对端陪玩师 id */
    val runnerId: Int = 0,
)
