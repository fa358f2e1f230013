/*
 * Drives the order confirmation screen. It reads the pending draft once, fills in price, hours and
 * contact from that draft and from several server calls, then checks the user's edits and posts
 * the order. Construction starts separate coroutines for the stored phone, coupons, pricing rule
 * and estimate. These can finish in any order, and where two of them write the same fields (the
 * companion wage fields), the later one wins. Getters such as serviceFee, couponCut and payable
 * recompute from the Compose state on every read. submit checks fields in a fixed order, stops at
 * the first failure by setting flash, and uses submitting to block a second post while one is
 * running.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.money
import com.jalralio.esports.core.net.num
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class ConfirmViewModel : ViewModel() {
    /**
     * Read once at construction, so later changes to OrderDraft.data are not seen here. When it is
     * null, no estimate is loaded and orderingEnabled is false.
     */
    val draft: PublishDraft? = OrderDraft.data

    var price by mutableStateOf("")
    var hours by mutableStateOf("24")
    var loginMethod by mutableStateOf("scan")
    var roleName by mutableStateOf("")
    var contactType by mutableStateOf("phone")  // phone / qq / wechat
    var contactValue by mutableStateOf("")
    /**
     * A level matched against GUARANTEES to look up guaranteeFee. A level with no entry gives a
     * fee of 0.
     */
    var guarantee by mutableIntStateOf(1)
    var gameNote by mutableStateOf("")          // 游戏特殊备注
    /**
     * Both deposits are kept as text and parsed with toIntOrNull in submit, so non-numeric input
     * is sent as 0.
     */
    var safetyDeposit by mutableStateOf("5")    // 安全保证金
    var efficiencyDeposit by mutableStateOf("5")// 效率保证金

    /**
     * Set true just before the create call is launched and reset in its finally block; submit
     * returns at once while it is true.
     */
    var submitting by mutableStateOf(false)
        private set
    var coupons by mutableStateOf<List<CouponItem>>(emptyList())
        private set
    /**
     * Not checked against coupons here; couponCut alone decides whether the chosen coupon takes
     * effect.
     */
    var selectedCoupon by mutableStateOf<CouponItem?>(null)
    /**
     * Holds the latest validation or result message; this class only ever overwrites it.
     */
    var flash by mutableStateOf<String?>(null)

    // 定价规则（来自 pricing-rule）
    var minPrice by mutableStateOf("5"); private set
    /**
     * Matches the 5000000.0 that submit falls back to when this text does not parse.
     */
    var maxPrice by mutableStateOf("5000000"); private set
    /**
     * Only loadEstimateDynamic fills this and ceilPrice. Left empty, they parse to 0 in submit and
     * no dynamic bound is applied.
     */
    var floorPrice by mutableStateOf(""); private set            // 动态定价：平台最低可填价
    var ceilPrice by mutableStateOf(""); private set             // 动态定价：平台最高可填价
    /**
     * Replaced only by a positive parsed live_surcharge_rate; otherwise 0.60 stays.
     */
    var liveRate by mutableStateOf(0.60); private set
    // 陪玩时薪参考（仅展示，不参与下单）
    var wageMin by mutableStateOf(""); private set
    var wageRegion by mutableStateOf(""); private set
    var wageDocUrl by mutableStateOf(""); private set
    var wageDocTitle by mutableStateOf(""); private set
    // 陪玩每单最大小时数（来自后台）
    var companionMaxHours by mutableIntStateOf(24); private set
    // 智能定价关闭提示
    var showSmartOff by mutableStateOf(false)

    // 是否动态定价单（serviceTypeId>0）
    val isDynamic get() = (draft?.serviceTypeId ?: 0) > 0
    // 是否来自玩法路径（playServiceType 非空）
    val isPlayZone get() = !draft?.playServiceType.isNullOrBlank()
    /**
     * Play-path drafts rely only on playComponent. Otherwise serviceType 2 counts as companion
     * when the draft is not dynamic, or when it is dynamic with pricingMode "hour". For example,
     * serviceTypeId 3 with pricingMode "rank" is not companion.
     */
    val isCompanion get() = when {
        draft == null -> false
        isPlayZone -> draft.playComponent == "companion_hour"
        draft.serviceType == 2 -> (!isDynamic || draft.pricingMode == "hour")
        else -> false
    }
    /**
     * Custom-mode drafts never count as live, even when their valueAdded holds "live", matching
     * how submit sends an empty value_added for them.
     */
    val isLive get() = draft != null && !draft.customMode && draft.valueAdded.contains("live")

    init {
        // Runs before the loaders below so that the estimate, which is skipped on the play path,
        // cannot overwrite the hours and price taken from the draft.
        if (draft != null && isPlayZone) {
            // 玩法路径：按组件带入小时数（时陪用 hours，其余优先截止小时），价格取自草稿
            hours = if (draft.playComponent == "companion_hour") {
                (draft.hours.takeIf { it in 1..24 } ?: 1).toString()
            } else {
                (if (draft.deadlineHours > 0) draft.deadlineHours.toString()
                 else (if (draft.hours in 1..24) draft.hours.toString() else "24"))
            }
            // A blank draft price leaves the field empty for manual entry.
            if (draft.price.isNotBlank()) price = draft.price
        } else if (draft != null && draft.serviceType == 2) {
            // 陪玩：带入草稿中的小时数
            if (draft.hours in 1..24) hours = draft.hours.toString()
        }
        // 预填本人手机号（可修改）
        viewModelScope.launch {
            try {
                // Any parse failure is swallowed, leaving contactValue empty.
                val u = TokenStore.userJson()
                if (u.isNotBlank()) {
                    val ph = str(ApiClient.json.parseToJsonElement(u), "phone")
                    if (ph.isNotBlank()) contactValue = ph
                }
            } catch (e: Exception) { }
        }
        // Coupons and the pricing rule load on every path, with or without a draft.
        loadCoupons()
        loadPricingRule()
        // 玩法路径价格已由草稿带入，不再估价
        if (draft == null || !isPlayZone) loadEstimate(draft)
    }

    // 拉取定价规则；失败时沿用默认值
    private fun loadPricingRule() {
        viewModelScope.launch {
            try {
                // A response that is not a JSON object is treated like no rule, and the defaults
                // stay.
                val root = apiCall { ApiClient.service.pricingRule() } as? JsonObject
                if (root != null) {
                    str(root, "min_price").takeIf { it.isNotBlank() }?.let { minPrice = it }
                    str(root, "max_price").takeIf { it.isNotBlank() }?.let { maxPrice = it }
                    // For example, "0.5" sets liveRate to 0.5; "0", "" or "abc" keep 0.60.
                    str(root, "live_surcharge_rate").toDoubleOrNull()?.takeIf { it > 0 }?.let { liveRate = it }
                    obj(root, "companion")?.let { c ->  // 陪玩时薪参考
                        applyCompanion(c)
                    }
                }
            } catch (_: Exception) { }
        }
    }

    /**
     * Static drafts go through orderEstimate, and dynamic ones (serviceTypeId > 0) hand off to
     * loadEstimateDynamic. Any exception on the static path falls back to fallbackEstimate.
     */
    private fun loadEstimate(d: PublishDraft?) {
        if (d == null) return
        viewModelScope.launch {
            try {
                // 动态定价商品走按类型估价
                if (d.serviceTypeId > 0) { loadEstimateDynamic(d); return@launch }
                // The draft's raw hours are sent even for non-companion types.
                val r = apiCall {
                    ApiClient.service.orderEstimate(
                        d.gameId, d.serviceType,
                        d.rankFromValue, d.rankToValue, d.hours
                    )
                } as? JsonObject
                // A response that is not an object is handled the same as a failed call.
                if (r == null) { fallbackEstimate(d); return@launch }
                applyCompanion(r)
                // 平台已关闭智能定价：价格留空由用户手填，并提示
                if (!bool(r, "smart_pricing_enabled")) {
                    // Clearing price makes the user type it, and submit rejects an empty price as
                    // 0.
                    price = ""
                    if (d.serviceType != 2) hours = "24"
                    showSmartOff = true; return@launch
                }
                if (bool(r, "has_data")) {
                    // 陪玩：指定陪玩有时薪时按 时薪×小时 计价
                    val wage = loadDesignatedCompanionPrice(d)
                    if (d.serviceType == 2 && wage > 0) {
                        // Hours are clamped to 1..24 first. A wage of 30 with hours 3 gives 90,
                        // and with hours 0 it gives 30.
                        price = amountText(wage * d.hours.coerceIn(1, 24))
                    } else {
                        val p = str(r, "price").toDoubleOrNull() ?: 0.0
                        price = if (p > 0) amountText(p) else ""
                    }
                    // 非陪玩：采用返回的时长
                    if (d.serviceType != 2) {
                        // Non-companion orders take the server's hours; 0 or missing becomes "24".
                        val h = intFromObject(r, "hours"); hours = if (h > 0) h.toString() else "24"
                    }
                } else {
                    price = ""; if (d.serviceType != 2) hours = "24"  // 无数据：不预填价
                }
            } catch (_: Exception) {
                fallbackEstimate(d)
            }
        }
    }

    // 动态定价商品估价：按段位模式传段位区间，否则传数量
    private suspend fun loadEstimateDynamic(d: PublishDraft) {
        try {
            // Rank mode sends rankFrom/rankTo and no qty; every other mode sends qty and no ranks.
            // A serverId of 0 or less is sent as null.
            val byRank = d.pricingMode == "rank"
            val r = apiCall {
                ApiClient.service.orderEstimateByType(
                    d.gameId, d.serviceTypeId,
                    d.serverId.takeIf { it > 0 },
                    if (byRank) null else d.qty,
                    if (byRank) d.rankFrom else null,
                    if (byRank) d.rankTo else null
                )
            }
            // Stored as text even when empty, so submit only enforces a bound that parses above 0.
            floorPrice = str(r, "floor_price")
            ceilPrice = str(r, "ceil_price")
            val p = str(r, "price").toDoubleOrNull()
            val floor = floorPrice.toDoubleOrNull() ?: 0.0
            // 有估价按估价，否则用平台最低可填价预填
            price = when {
                // A positive estimate wins; otherwise the platform floor is used. For example,
                // price "0" with floor "12" fills 12.
                p != null && p > 0 -> amountText(p)
                floor > 0 -> amountText(floor)
                else -> ""
            }
            // Companion orders keep their own hours; others take the server's, or "24" when it is
            // 0 or missing.
            if (!isCompanion) { val h = int(r, "hours"); hours = if (h > 0) h.toString() else "24" }
        } catch (_: Exception) { floorPrice = ""; ceilPrice = ""; price = "" }  // 失败：不预填价
    }

    // 陪玩：取指定陪玩的时薪，未启用或失败返回 0
    private suspend fun loadDesignatedCompanionPrice(d: PublishDraft): Double {
        // Makes no network call unless the order is companion type with a designated player id
        // above 0.
        if (d.serviceType != 2 || d.designatedEsportsmanId <= 0) return 0.0
        return try {
            val r = apiCall { ApiClient.service.esportsmanDetail(d.designatedEsportsmanId) } as? JsonObject
            val c = r?.let { obj(it, "companion") }
            // Returns 0 when companion pricing is disabled or the price text does not parse, which
            // makes the caller use the estimate price.
            if (c != null && bool(c, "enabled")) str(c, "price").toDoubleOrNull() ?: 0.0 else 0.0
        } catch (_: Exception) { 0.0 }
    }

    // 估价失败兜底：段位有效时用本地估算，否则清空价格
    private fun fallbackEstimate(d: PublishDraft) {
        // Local estimation needs a boost order (serviceType 1) with both rank values positive; it
        // sets both price and hours from estimatePrice.
        if (d.serviceType == 1 && d.rankFromValue > 0 && d.rankToValue > 0) {
            val (est, clock) = estimatePrice(d.rankFromValue, d.rankToValue)
            price = if (est > 0) est.toString() else ""; hours = clock.toString()
        } else { price = ""; if (d.serviceType != 2) hours = "24" }
    }

    // 读取陪玩时薪参考与每单最大小时数
    private fun applyCompanion(c: JsonObject?) {
        // Shared by the pricing-rule and estimate responses. Blank or non-positive fields never
        // clear values set earlier.
        if (c == null) return
        str(c, "min_hourly_wage").takeIf { it.isNotBlank() }?.let { wageMin = it }
        str(c, "wage_region").takeIf { it.isNotBlank() }?.let { wageRegion = it }
        str(c, "wage_doc_url").takeIf { it.isNotBlank() }?.let { wageDocUrl = it }
        str(c, "wage_doc_title").takeIf { it.isNotBlank() }?.let { wageDocTitle = it }
        intFromObject(c, "max_hours").takeIf { it > 0 }?.let { companionMaxHours = it }
    }

    /**
     * Looked up on every read, so changing guarantee updates the total at once.
     */
    val guaranteeFee: Int get() = GUARANTEES.find { it.level == guarantee }?.fee ?: 0
    val serviceFee: Double get() = price.toDoubleOrNull() ?: 0.0
    val liveFee: Double get() = if (isLive) serviceFee * liveRate else 0.0
    /**
     * The total leaves out liveFee, so a coupon's minimum spend is checked without the live
     * surcharge. payable adds liveFee back, subtracts couponCut and never drops below 0.
     */
    val total: Double get() = serviceFee + guaranteeFee
    // 满减：总价须 ≥ 最低消费门槛；券≥总价时保留 1 分
    val couponCut: Double get() {
        val c = selectedCoupon ?: return 0.0
        // The 1e-4 tolerance lets a total of 49.99995 meet a minimum of 50 despite floating-point
        // error.
        if (total + 1e-4 < c.minAmount) return 0.0
        // With a total of 20 and a coupon of 25, the cut is 19.99, leaving 0.01 plus any live fee.
        // A total of 0 gives a cut of 0.
        return if (c.value >= total) (total - 0.01).coerceAtLeast(0.0) else c.value
    }
    // 实付 = 总价 + 直播加价 − 满减
    val payable: Double get() = (total + liveFee - couponCut).coerceAtLeast(0.0)

    fun loadCoupons() {
        viewModelScope.launch {
            try {
                // Only the first page of 50 coupons is fetched.
                val r = apiCall { ApiClient.service.myCoupons(1, 50) }
                // Keeps only objects with scope "order" and status 0; other entries are dropped,
                // and any failure empties the list.
                coupons = list(r, "list")
                    .mapNotNull { (it as? JsonObject)?.takeIf { o ->
                        str(o, "scope") == "order" && intFromObject(o, "status") == 0
                    } }
                    .map { o ->
                        CouponItem(intFromObject(o, "id"), str(o, "name"),
                            num(o, "value"), num(o, "min_amount"))
                    }
            } catch (_: Exception) { coupons = emptyList() }
        }
    }

    /**
     * Switching to a different channel clears the value so one format is not sent as another.
     * Picking the same channel keeps it.
     */
    // 底部栏：单价、份数与是否可下单（本页一单一份，有草稿才可下单）
    val unitPrice: Double get() = serviceFee
    /**
     * The bottom bar always shows one unit at serviceFee, so unitPrice times count equals
     * serviceFee.
     */
    val countMin: Int get() = 1
    val count: Int get() = 1
    val orderingEnabled: Boolean get() = draft != null

    /**
     * Because switching away clears the phone filled in at startup, switching back to phone leaves
     * it empty until fillMyPhone runs.
     */
    fun pickContact(type: String) { if (type != contactType) { contactType = type; contactValue = "" } }
    /**
     * Unlike init, it does not touch contactType, and a blank stored user JSON leaves the current
     * value in place.
     */
    fun fillMyPhone() {
        viewModelScope.launch {
            try {
                val u = TokenStore.userJson()
                val ph = if (u.isBlank()) "" else str(ApiClient.json.parseToJsonElement(u), "phone")
                if (ph.isNotBlank()) contactValue = ph
            } catch (_: Exception) { }
        }
    }

    fun submit(onPaid: (Int) -> Unit) {
        // Stops a second tap while the create request is still running.
        if (submitting) return
        // Without a draft nothing can be built, so only a message is set.
        val d = draft ?: run { flash = "请先选择发单信息"; return }

        // 价格区间校验：规则缺省时最低 5 元、最高 500 万元
        val amount = price.toDoubleOrNull() ?: 0.0
        // Non-numeric text parses to 0 and is rejected here.
        if (amount <= 0) { flash = "请输入有效服务费用"; return }
        val serverFloor = minPrice.toDoubleOrNull() ?: 5.0
        if (amount < serverFloor) { flash = "服务费用最低 ${amountText(serverFloor)} 元"; return }
        val serverCap = maxPrice.toDoubleOrNull() ?: 5000000.0
        // The upper limit is shown divided by 10000, so 5000000 reads as 500 in the message's
        // unit.
        if (amount > serverCap) { flash = "服务费用最高 ${amountText(serverCap / 10000)} 万元"; return }
        // 动态定价：限制在平台可填价区间内
        if (d.serviceTypeId > 0) {
            val fp = floorPrice.toDoubleOrNull() ?: 0.0
            // Dynamic bounds allow 1e-4 of slack, so a price of 9.99995 passes a floor of 10.
            if (fp > 0 && amount < fp - 1e-4) { flash = "服务费用不能低于平台最低可填价 ¥${amountText(fp)}"; return }
            val cp = ceilPrice.toDoubleOrNull() ?: 0.0
            if (cp > 0 && amount > cp + 1e-4) { flash = "服务费用不能高于平台最高可填价 ¥${amountText(cp)}"; return }
        }
        // 玩法路径：不能低于草稿中的 floor_price
        if (isPlayZone && d.playHasData) {
            // Uses the floor stored in the draft, not floorPrice, and only when the draft says the
            // play path has data.
            val fp = d.floorPrice.toDoubleOrNull() ?: 0.0
            if (fp > 0 && amount < fp - 1e-4) { flash = "不能低于平台最低价 ¥${amountText(fp)}"; return }
        }
        // 小时校验：陪玩 1-24 小时；其它 1-720 小时
        val hNum: Int
        // Companion hours must be 1..24 and all other orders 1..720; "0", "" and non-numbers fail
        // both checks.
        if (isCompanion) {
            // A companion order takes its hours from the editable hours field,
            // so edits to hours are sent for companion orders.
            hNum = hours.toIntOrNull() ?: 0
            if (hNum < 1 || hNum > 24) { flash = "服务时间需在 1-24 小时之间"; return }
        } else {
            // The validated number is sent as deadline_hours for every order type.
            hNum = hours.toIntOrNull() ?: 0
            if (hNum < 1 || hNum > 720) { flash = "服务时间需在 1-720 小时之间"; return }
        }
        if (roleName.trim().isEmpty()) { flash = "请填写游戏角色名"; return }
        if (contactValue.trim().isEmpty()) { flash = "请填写号主联系方式"; return }
        // Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more, after
        // trimming.
        if (contactType == "phone" && !contactValue.trim().matches(Regex("^1[3-9]\\d{9}$"))) {
            flash = "手机号格式不正确"; return
        }
        // Accepts 5 to 15 digits after trimming.
        if (contactType == "qq" && !contactValue.trim().matches(Regex("^\\d{5,15}$"))) {
            flash = "QQ 号格式不正确"; return
        }
        val safety = safetyDeposit.toIntOrNull() ?: 0
        val efficiency = efficiencyDeposit.toIntOrNull() ?: 0
        val designated = d.designatedEsportsmanId > 0
        // Custom-mode drafts send no value-added ids, matching isLive.
        val valueAdded = if (d.customMode) emptyList() else d.valueAdded

        // Set before the coroutine starts, so a second tap in the same frame is already blocked.
        submitting = true
        viewModelScope.launch {
            try {
                val body = buildJsonObject {
                    put("game_id", d.gameId)
                    put("server_id", d.serverId)
                    put("service_type", d.serviceType)
                    // 动态定价：附带商品 id 与数量
                    if (d.serviceTypeId > 0) {
                        put("service_type_id", d.serviceTypeId)
                        if (d.qty > 0) put("qty", d.qty)
                    }
                    // Sends the parsed price. liveFee and couponCut are not sent; the coupon goes
                    // only as user_coupon_id.
                    put("price_amount", money(serviceFee))   // 服务费用
                    put("guarantee_fee", guaranteeFee)      // 保底费用
                    // The coupon id is sent even when couponCut works out to 0 because the minimum
                    // was not met.
                    selectedCoupon?.let { put("user_coupon_id", it.id) }
                    put("requirement", d.note)
                    put("deadline_hours", hNum)
                    put("game_account", roleName.trim())
                    put("login_method", loginMethod)
                    // Only the chosen channel carries the value; the other two are sent as empty
                    // strings.
                    put("contact_phone", if (contactType == "phone") contactValue.trim() else "")
                    put("contact_qq", if (contactType == "qq") contactValue.trim() else "")
                    put("contact_wechat", if (contactType == "wechat") contactValue.trim() else "")
                    put("extra", buildJsonObject {
                        put("rank_from", d.rankFrom)
                        put("rank_to", d.rankTo)
                        put("hero_count", d.heroCount)
                        put("inscription_level", d.inscription)
                        put("guarantee", guarantee)
                        put("safety_deposit", safety)
                        put("efficiency_deposit", efficiency)
                        put("order_limit", false)
                        put("designated_man", designated)
                        put("designated_esportsman_id", if (designated) d.designatedEsportsmanId else 0)
                        put("live_platform", d.livePlatform)
                        put("game_note", gameNote.trim())   // 游戏特殊备注
                        putJsonArray("value_added") { valueAdded.forEach { add(JsonPrimitive(it)) } } // 增值服务 ids
                        // 玩法路径：附带玩法类型与参数
                        if (d.playServiceType.isNotBlank()) {
                            put("play_service_type", d.playServiceType)
                            // A null playParams is sent as an empty object, so the key is always
                            // there when play_service_type is.
                            put("play_params", d.playParams ?: buildJsonObject { })
                        }
                    })
                }
                // A thrown ApiException skips the rest and its message goes to flash.
                val r = apiCall { ApiClient.service.createOrder(body) }
                // 订单号取 id / order_id，再兜底 order.id
                val oid = int(r, "id", "order_id").takeIf { it > 0 }
                    ?: obj(r, "order")?.let { intFromObject(it, "id") } ?: 0
                // The shared draft is cleared before the id check, so even a success with no id
                // empties it for later screens.
                OrderDraft.clear()
                if (oid > 0) {
                    flash = "订单已创建，请完成支付"
                    onPaid(oid)
                } else {
                    flash = "发单成功，但未获取到订单号"
                }
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                // Runs on success and on failure alike, so the submit button is always enabled
                // again.
                submitting = false
            }
        }
    }
}
