/*
 * Holds one board order's detail as decoded from JSON. Every property has a default, so keys
 * missing from the payload still decode. Numeric and amount fields go through the LenientInt and
 * LenientString serializers, and title is computed from the decoded values.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Price and deposit stay strings defaulting to "0.00". The extra field is kept as a raw
 * JsonElement, and the game, server and customer references default to null.
 */
@Serializable
data class BoardOrderDetail(
    @Serializable(with = LenientInt::class)
    val id: Int = 0,
    val order_no: String = "",
    val requirement: String = "",
    @Serializable(with = LenientInt::class)
    val service_type: Int = 0,
    val status_text: String = "",
    @Serializable(with = LenientString::class)
    val price_amount: String = "0.00",
    @Serializable(with = LenientString::class)
    val deposit_required: String = "0.00",
    @Serializable(with = LenientInt::class)
    val deadline_hours: Int = 0,
    val login_method: String = "",
    val order_type: String = "",
    @Serializable(with = LenientInt::class)
    val game_count: Int = 0,
    val login_method_text: String = "",
    val game_account: String = "",
    val created_at: String = "",
    val game: GameRef? = null,
    val server: ServerRef? = null,
    val customer: CustomerRef? = null,
    val extra: JsonElement? = null,
) {
    /** 详情顶部展示的"标题"：requirement 非空白时直接使用，否则回退为"游戏名 + 服务订单"。 */
    val title: String
        get() = requirement.ifBlank { (game?.name ?: "游戏") + "服务订单" }
}
