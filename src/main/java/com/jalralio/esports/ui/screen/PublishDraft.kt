package com.jalralio.esports.ui.screen

import kotlinx.serialization.json.JsonObject

/** 发布订单的草稿数据。 */
data class PublishDraft(
    val gameId: Int, val gameName: String,
    val serverId: Int, val region: String, val serverName: String,
    val serviceType: Int, val serviceTypeName: String,
    val rankFrom: String, val rankTo: String,
    val rankFromValue: Int = 0, val rankToValue: Int = 0,  // 真实分值
    val hours: Int = 0, val heroCount: Int = 0, val inscription: Int = 0,
    val groupQuantity: Int = 0, val teamSize: Int = 0,
    val valueAdded: List<String>,
    val designatedEsportsmanId: Int, val designatedEsportsmanName: String,
    val livePlatform: String, val livePlatformName: String,
    val note: String, val customMode: Boolean,
    // 定价结果
    val serviceTypeId: Int = 0, val pricingMode: String = "", val unitLabel: String = "",
    val qty: Double = 0.0,
    val playServiceType: String = "", val playComponent: String = "", val playParams: JsonObject? = null, val playHasData: Boolean = false,
    val floorPrice: String = "",
    val price: String = "",
    val deadlineHours: Int = 0,
)
