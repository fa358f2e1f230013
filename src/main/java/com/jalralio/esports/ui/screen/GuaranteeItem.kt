package com.jalralio.esports.ui.screen

/**
 * 保障单列数据。
 * - level：等级
 * - fee：服务费
 * - cover：最高赔付
 */
data class GuaranteeItem(
    val level: Int,
    val name: String,
    val fee: Int,
    val cover: Int,
)
