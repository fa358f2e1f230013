/*
 * Holds the fixed option lists for the order-publishing screen (service types, value-added items,
 * live platforms, guarantee tiers and service rules) and the pricing helpers. estimatePrice sums a
 * per-level rate from the tiered STAR_RATES table and derives a minimum-2 deposit. The two label
 * functions turn a pricing mode string and an optional unit label into display text.
 */
package com.jalralio.esports.ui.screen

import kotlin.math.roundToInt
import kotlin.text.isBlank

// ── 常量 ──────────────────────────────────────────────────────────────────────

val PUBLISH_SERVICE_TYPES = listOf("排位", "陪玩", "代肝", "其他")
const val DEPOSIT_TIP = 5

// ── 增值服务 ──────────────────────────────────────────────────────────────────

val VALUE_ADDED = listOf(
    VaItem("designated", "指定打手", "", "指定打手接单，支持搜索、平台推荐、我的关注"),
    VaItem("live", "需打手直播", "加价60%", "打手全程直播过程，透明可监督"),
)

// ── 直播平台 ──────────────────────────────────────────────────────────────────

val LIVE_PLATFORMS = listOf(
    LivePlatform("huya", "虎牙直播"),
    LivePlatform("douyin", "抖音直播"),
    LivePlatform("kuaishou", "快手直播"),
    LivePlatform("bilibili", "哔哩哔哩"),
    LivePlatform("any", "不指定，由打手选择"),
)

// ── 保障数据 ──────────────────────────────────────────────────────────────────

val GUARANTEES = listOf(
    GuaranteeItem(1, "基础保障", 2, 40),
    GuaranteeItem(2, "优享保障", 5, 100),
    GuaranteeItem(3, "尊享保障", 10, 200),
    GuaranteeItem(0, "无保障", 0, 0),
)

// ── 服务标准 ──────────────────────────────────────────────────────────────────

val STANDARD_RULES = listOf(
    "接单后请在 30 分钟内联系号主，并在 1 小时内开始服务。",
    "开打前提供首图（好友天梯排行榜），结束提供完单截图。",
    "服务期间出现异常请及时提交异常并上传相关证据截图。",
    "服务期间不可擅用账号道具，不联系或回复好友信息。",
    "接单后不得联系号主透露订单信息或私下交易。",
    "切勿使用外挂，不允许打广告、挂机、恶意骂人等恶意行为。",
)

// ── 星等费率（每阶内每级的费率）──────────────────────────────────────────────
// 每 16 级一阶；96 级及以上费率为 8

private val STAR_RATES = listOf(2, 2, 3, 3, 4, 5, 8)

/**
 * Each tier spans 16 levels, so v / 16 picks the entry, e.g. v = 40 gives index 2 and rate 3;
 * levels 96 and up take rate 8 without a table lookup.
 */
private fun rateAt(v: Int): Int = if (v >= 96) 8 else STAR_RATES[(v / 16).toInt()]

// ── 价格估算 ──────────────────────────────────────────────────────────────────

/** 对 (from, to] 内每一级按其星等费率累加。返回 (rawStars, max(round((to-from)*0.8), 2)) */
fun estimatePrice(fromValue: Int, toValue: Int): Pair<Int, Int> {
    // An empty or reversed range returns (0, 0), bypassing the minimum deposit of 2.
    if (toValue <= fromValue) return Pair(0, 0)
    var raw = 0
    // The range excludes fromValue, e.g. 30 to 34 adds levels 31 (rate 2), 32, 33 and 34 (rate 3
    // each) for a raw total of 11.
    for (v in (fromValue + 1)..toValue) raw += rateAt(v)
    // For 4 levels, 3.2 rounds to 3; a single level gives 0.8, which rounds to 1 and is raised to
    // 2.
    val deposit = maxOf(2, ((toValue - fromValue) * 0.8f).roundToInt())
    return Pair(raw, deposit)
}

/** 计价方式对应的提示文字 */
fun pricingModeHint(pricingMode: String, unitLabel: String) =
    when (pricingMode) {
        "hour" -> "按小时"
        "round" -> "按局"
        "rank" -> "按段位"
        "unit" -> if (unitLabel.isBlank()) "按数量" else "按$unitLabel"
        else -> ""
    }

fun qtyInputLabel(pricingMode: String, unitLabel: String) =
    when {
        pricingMode == "hour" -> "服务时长（小时）"
        // A unit mode with a blank label falls through to the generic label.
        pricingMode == "unit" && unitLabel.isNotBlank() -> "数量（$unitLabel）"
        pricingMode == "round" -> "局数"
        else -> "数量"
    }
