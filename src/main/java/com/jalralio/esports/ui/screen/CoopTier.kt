package com.jalralio.esports.ui.screen

/** 平台合作方式档位。 */
internal data class CoopTier(
    val type: String, val name: String, val subtitle: String,
    val highlightTag: String, val conditionTag: String,
    val nature: String, val reward: String, val tax: String, val report: String, val settle: String,
    val voucher: String, val desc: String
)
