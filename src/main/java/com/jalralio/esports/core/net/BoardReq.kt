/*
 * Serializable paging request with optional game_id and service_type filters that stay null unless
 * supplied.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

/**
 * page and page_size decode through LenientInt and default to 1 and 30 when absent.
 */
@Serializable
data class BoardReq(
    @Serializable(with = LenientInt::class) val page: Int = 1,
    @Serializable(with = LenientInt::class) val page_size: Int = 30,
    val game_id: Int? = null,
    val service_type: Int? = null,
)
