package com.jalralio.esports.ui.screen

/** 游戏的动态服务类型（games/{id}/service-types）：计价方式、单位与价格区间。 */
data class ServiceTypeOption(
    val id: Int,
    val name: String,
    val pricingMode: String,
    val unitLabel: String,
    val minPrice: String,
    val maxPrice: String,
)
