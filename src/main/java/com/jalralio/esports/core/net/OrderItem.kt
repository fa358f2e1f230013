/*
 * Models one order decoded from JSON. Every field has a default, so missing keys still decode, and
 * numeric fields go through lenient serializers. The computed properties below derive image
 * counts, the ended and chat states, a status label, a title and a service type name from the raw
 * fields each time they are read.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Money amounts are kept as strings that default to "0.00", and remain_seconds stays null when
 * absent, unlike the integer fields, which default to 0.
 */
@Serializable
data class OrderItem(
    @Serializable(LenientInt::class) val id: Int = 0,
    val order_no: String = "",
    @Serializable(LenientInt::class) val status: Int = 0,
    val status_text: String = "",
    val requirement: String = "",
    @Serializable(LenientInt::class) val service_type: Int = 0,
    @Serializable(LenientString::class) val price_amount: String = "0.00",
    @Serializable(LenientString::class) val service_fee: String = "0.00",
    @Serializable(LenientString::class) val payoff_amount: String = "0.00",
    @Serializable(LenientString::class) val deposit_required: String = "0.00",
    @Serializable(LenientInt::class) val deadline_hours: Int = 0,
    @Serializable(LenientLong::class) val remain_seconds: Long? = null,
    val game_account: String = "",
    val login_method: String = "",
    @Serializable(LenientInt::class) val customer_id: Int = 0,
    @Serializable(LenientInt::class) val esportsman_id: Int = 0,
    @Serializable(LenientInt::class) val fast_review_status: Int = 0,
    val created_at: String = "",
    val accept_at: String? = null,
    val start_at: String? = null,
    val finished_at: String? = null,
    val start_images: JsonElement? = null,
    val done_images: JsonElement? = null,
    val game: GameRef? = null,
    val server: ServerRef? = null,
    val group: GroupRef? = null,
    val contact_phone: String = "",
    val contact_wechat: String = "",
    val contact_qq: String = "",
    val login_method_text: String = "",
    val extra: JsonElement? = null,
    @Serializable(LenientInt::class) val dispute_id: Int = 0,
) {
    // Recounted from the JSON element on every read; nothing is cached.
    val startImageCount: Int get() = stringList(start_images).size
    val doneImageCount: Int get() = stringList(done_images).size
    /** 已结束：status=4。 */
    val isEnded: Boolean get() = status == 4
    // Statuses 2, 3, 6 and 8 count as in chat, so an ended order (status 4) never does.
    val inChat: Boolean get() = status in listOf(2, 3, 6, 8)

    /** 列表展示用状态文案：status=8 且 start_images 已上传 ≥2 张 → 「待验收」，否则后端 status_text 优先. */
    val displayStatus: String get() = when {
        status == 8 && startImageCount >= 2 -> "待验收"
        // With status 8, only one start image and a blank status_text, this branch is skipped and
        // orderStatusText(8) is used.
        status_text.isNotBlank() -> status_text
        else -> orderStatusText(status)
    }

    /** 订单标题：同 BoardOrder.title，要求为空时用游戏名 +「服务订单」。 */
    val title: String get() = if (requirement.isBlank()) (game?.name ?: "游戏") + "服务订单" else requirement

    // A blank or absent service_type_name in extra falls back to the name for the numeric
    // service_type.
    val serviceTypeName: String get() = str(extra, "service_type_name").ifBlank { serviceTypeText(service_type) }
}
