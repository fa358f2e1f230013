package com.jalralio.esports.ui.screen

import kotlinx.serialization.json.JsonObject

/** 分区下的一个玩法。 */
data class ZonePlay(
    val category: String,
    val component: String,
    val name: String,
    val widget: String,
    val serviceType: String,
    val rule: JsonObject?,
    val options: List<JsonObject>,
)
