package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * 当前用户数据。
 *
 * 所有字段附默认值，缺失字段不致解析失败。数值与布尔字段用 LenientInt / LenientBoolean 宽松解析。
 */
@Serializable
data class MeData(
    @Serializable(with = LenientInt::class) val id: Int = 0,
    val phone: String = "",
    val nickname: String = "",
    val avatar: String = "",
    @Serializable(with = LenientInt::class) val role: Int = 0,
    val show_id: String = "",
    @Serializable(with = LenientBoolean::class) val has_password: Boolean = false,
    @Serializable(with = LenientBoolean::class) val has_pay_password: Boolean = false,
    @Serializable(with = LenientInt::class) val realname_status: Int = 0,
    val real_name_masked: String = "",
    val id_card_masked: String = "",
    @Serializable(with = LenientInt::class) val minor_mode: Int = 0,
    @Serializable(with = LenientBoolean::class) val minor_password_set: Boolean = false,
    @Serializable(with = LenientInt::class) val credit_score: Int = 0,
    @Serializable(with = LenientInt::class) val login_protect: Int = 0,
    val esportsman: JsonElement? = null,
) {
    /** 是否已是跑手（有 esportsman 资料）。 */
    val isRunner: Boolean get() = esportsman != null

    /** 是否已实名 (1=已通过)。 */
    val isRealnamed: Boolean get() = realname_status == 1

    /** 是否开启未成年模式。 */
    val minorModeOn: Boolean get() = minor_mode == 1

    /** 是否开启登录保护。 */
    val loginProtectOn: Boolean get() = login_protect == 1
}
