/*
 * Holds one order from the board API as a serializable record whose fields all have defaults, so
 * missing keys deserialize to zero, empty or "0.00" values; some fields go through the LenientInt
 * or LenientString serializers, and amounts stay strings.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

/** Order board API item (includes deposit + game_account). */
@Serializable
data class BoardOrder(
    @Serializable(with = LenientInt::class) val id: Int = 0,
    val order_no: String = "",
    val requirement: String = "",
    @Serializable(with = LenientInt::class) val service_type: Int = 0,
    @Serializable(with = LenientString::class) val price_amount: String = "0.00",
    @Serializable(with = LenientString::class) val payoff_amount: String = "0.00",
    @Serializable(with = LenientString::class) val deposit_required: String = "0.00",
    @Serializable(with = LenientInt::class) val deadline_hours: Int = 0,
    val login_method: String = "",
    val game_account: String = "",
    val created_at: String = "",
    val game: GameRef? = null,
) {
    /**
     * A blank requirement (empty or whitespace-only) yields a generated title: a game named "X"
     * gives "X服务订单", and a null game gives "游戏服务订单".
     */
    val title: String get() = if (requirement.isBlank()) (game?.name ?: "游戏") + "服务订单" else requirement
}
