package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

/** 分页数据片段。 */
@Serializable
data class PageData<T>(
    val list: List<T> = emptyList(),
    @Serializable(with = LenientInt::class)
    val total: Int = 0,
    @Serializable(with = LenientInt::class)
    val page: Int = 1,
    @Serializable(with = LenientInt::class)
    val page_size: Int = 30,
)
