/*
 * Holds one game decoded from JSON, with id and both flags read through lenient serializers.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

/**
 * Keys missing from the input take these defaults; has_rank alone defaults to true.
 */
@Serializable
data class GameRef(
    @Serializable(with = LenientInt::class) val id: Int = 0, val name: String = "",
    val icon: String = "",
    @Serializable(with = LenientBoolean::class) val is_hot: Boolean = false,
    @Serializable(with = LenientBoolean::class) val has_rank: Boolean = true
) {
    /** has_rank 的驼峰别名，不参与序列化。 */
    val hasRank: Boolean get() = has_rank
}
