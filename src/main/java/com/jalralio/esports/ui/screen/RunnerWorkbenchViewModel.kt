/*
 * Holds the Compose-observable state of the runner workbench screen and the coroutine actions that
 * fill and change it. load() starts several independent viewModelScope launches: the main profile,
 * user info, the two club roles, wallet and Douyin status, plus the cert list, fund flows and
 * cooperation loaders. Each launch writes only its own fields, so one failing request leaves the
 * others intact. Most actions follow the same pattern: set a busy flag, call apiCall, write a
 * one-shot message to flash, and clear the flag in finally; many then call load() or a narrower
 * loader to refresh. Face verification runs in two steps that share faceCertifyId, and cert
 * screenshots mix remote URLs with local Uris that are uploaded at save time.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.MeData
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.WalletData
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int_
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 打手工作台的数据与动作。
 */
class RunnerWorkbenchViewModel : ViewModel() {

    /**
     * Starts true so the screen shows a loading state before the first load(). Only the profile
     * launch in load() clears it; the parallel side requests never touch it.
     */
    var loading by mutableStateOf(true); private set
    /**
     * Set only from an ApiException thrown by the main profile request in load(). Failures of
     * other requests are ignored or reported through flash instead.
     */
    var error by mutableStateOf<String?>(null); private set
    /** 一次性提示文案。 */
    var flash by mutableStateOf<String?>(null)

    // ---------- 顶部信息 ----------
    var auditStatus by mutableIntStateOf(-1); private set
    /**
     * Mirrors the online switch. toggleAvailable changes it before the server answers and restores
     * the previous value if the request fails.
     */
    var available by mutableStateOf(false); private set
    var toggling by mutableStateOf(false); private set
    /**
     * Read from TokenStore at the start of every load() call, not from any server response.
     */
    var myId by mutableIntStateOf(0); private set
    var avatarUrl by mutableStateOf(""); private set

    // ---------- 陪玩等级 ----------
    var assessLevel by mutableStateOf("a"); private set

    // ---------- 额度申请 ----------
    var creditEnabled by mutableStateOf(false); private set
    /**
     * Filled by load() from credit_apply_no. applyCredit overwrites it only when its response
     * carries a non-blank biz_no.
     */
    var creditApplyNo by mutableStateOf(""); private set

    // ---------- 主页资料（背景图 / 简介） ----------
    var intro by mutableStateOf("")
    /**
     * Publicly writable so the editor can bind to it. uploadCover replaces it with the uploaded
     * URL; the value reaches the server only through saveProfile.
     */
    var cover by mutableStateOf("")
    var coverUploading by mutableStateOf(false); private set
    var userNickname by mutableStateOf(""); private set

    // ---------- 实名认证 ----------
    var runnerVerified by mutableStateOf(false); private set
    var realName by mutableStateOf(""); private set
    var verifiedAt by mutableStateOf(""); private set
    /** 人脸入口是否正在处理中（防重入）。 */
    var faceBusy by mutableStateOf(false); private set
    /** 已发起人脸认证会话的 certifyId（完成核身后按它查询结果）；空 = 未发起。 */
    var faceCertifyId by mutableStateOf(""); private set

    // ---------- 合作模式与资质 ----------
    var coopLoading by mutableStateOf(true); private set
    /** 合作状态：pending / locked_casual / locked_longterm / individual_active 等。 */
    var coopState by mutableStateOf("pending"); private set
    /** 所选合作类型。 */
    var coopType by mutableStateOf(""); private set
    /** 合作方式是否已锁定。 */
    var coopLocked by mutableStateOf(false); private set
    /** 资质审核状态；none = 未提交。 */
    var coopVerifyStatus by mutableStateOf("none"); private set
    var coopRejectReason by mutableStateOf(""); private set
    // 已提交的个人资质
    var coopCompanyName by mutableStateOf(""); private set
    var coopLicense by mutableStateOf(""); private set
    var coopBankAccount by mutableStateOf(""); private set
    /**
     * The internal setter lets other code in the module change it. confirmCooperation and
     * submitCoopIndividual both return early while it is true, so it acts as a re-entry guard for
     * cooperation actions.
     */
    var coopBusy by mutableStateOf(false); internal set

    /** 是否为俱乐部打手。 */
    var isClubRunner by mutableStateOf(false); private set
    /** 是否为俱乐部长。 */
    var isClubOwner by mutableStateOf(false); private set

    // ---------- 押金账本 ----------
    var depBalance by mutableStateOf("0.00"); private set
    /**
     * Ledger amounts are kept as strings exactly as the server sends them. load() replaces blank
     * values with "0.00".
     */
    var depFrozen by mutableStateOf("0.00"); private set
    var creditLimit by mutableStateOf("0.00"); private set
    var creditFrozen by mutableStateOf("0.00"); private set
    var depAvailable by mutableStateOf("0.00"); private set
    var depRefundable by mutableStateOf("0.00"); private set       // 可退金额
    /**
     * load() sets this true when either the deposit object's in_debt or the top-level
     * deposit_in_debt flag is set.
     */
    var depInDebt by mutableStateOf(false); private set            // 押款欠费
    /**
     * Shared by payDeposit, refundDeposit and applyCredit, so one busy state covers all three
     * money actions.
     */
    var depositBusy by mutableStateOf(false); internal set
    /** 钱包可用余额。 */
    var walletBalance by mutableStateOf("0.00"); private set
    /** 资金流水，分页加载。 */
    var flows by mutableStateOf<List<JsonObject>>(emptyList()); private set
    /**
     * Takes the server total when it is positive; otherwise it is the number of rows loaded so
     * far.
     */
    var flowTotal by mutableIntStateOf(0); private set
    var flowLoading by mutableStateOf(false); private set
    /**
     * The last page that returned rows. Appending requests flowPage + 1, and this value advances
     * only when that page was non-empty, so an empty page is asked for again on the next append.
     */
    private var flowPage = 1

    // ---------- 段位认证 ----------
    /** 段位认证列表。 */
    var certs by mutableStateOf<List<JsonObject>>(emptyList()); private set
    /** 当前选中游戏 id。 */
    var certGameId by mutableIntStateOf(0); private set
    /**
     * Trimmed only when saveCert builds the request body; selectCertGame refills it from the
     * chosen game's row.
     */
    var certGameUid by mutableStateOf("")         // 游戏账号/UID
    var certRankScore by mutableStateOf("")       // 段位分数
    /** 认证截图：http 地址原样提交，本地 Uri 提交前上传。 */
    var certShots by mutableStateOf<List<Uri>>(emptyList())
    /**
     * Covers uploading local screenshots as well as the save request itself.
     */
    var certSaving by mutableStateOf(false); private set

    // ---------- 抖音绑定 ----------
    var dyBound by mutableStateOf(false); private set
    var dyOpenid by mutableStateOf(""); private set

    // ---------- 社交链接与昵称 ----------
    var linkHuya by mutableStateOf(""); var linkKuaishou by mutableStateOf(""); var linkBilibili by mutableStateOf(""); var linkWeibo by mutableStateOf(""); var linkXiaohongshu by mutableStateOf("")
    /**
     * Per-platform display names, sent together with the links but with no format check.
     */
    var nameHuya by mutableStateOf(""); var nameKuaishou by mutableStateOf(""); var nameBilibili by mutableStateOf(""); var nameWeibo by mutableStateOf(""); var nameXiaohongshu by mutableStateOf("")
    var bindSaving by mutableStateOf(false); private set
    /** 主页保存中。 */
    var profileSaving by mutableStateOf(false); private set

    /** 已完成（certified）的陪玩认证数。 */
    val certCount: Int get() = certs.count { it.bool("certified") }

    /** 当前合作状态下是否允许上线。 */
    val coopOnlineAllowed: Boolean
        get() = coopState == "locked_casual" || coopState == "locked_longterm" || coopState == "individual_active"

    /** 当前等级对应的展示信息；找不到时取第一个。 */
    val assessInfo: AssessLevel
        get() = ASSESS_LEVELS.firstOrNull { it.lv == assessLevel } ?: ASSESS_LEVELS.first()

    // ---------- 陪玩服务 ----------
    /** 是否开放陪玩服务（总开关）。 */
    var companionEnabled by mutableStateOf(false)
    /** 陪玩服务价格。 */
    var companionPrice by mutableStateOf("")
    /** 陪玩服务简介。 */
    var companionIntro by mutableStateOf("")
    /**
     * Cleared in finally, and also not set when the price check in saveCompanion fails.
     */
    var companionBusy by mutableStateOf(false); private set
    /** 服务端返回的最长时长（小时），默认 24。 */
    var companionMaxHours by mutableIntStateOf(24); private set

    // ---------- 动作 ----------

    fun load() {
        // Cleared before launching so that a message from an earlier failed load does not linger
        // during the reload.
        loading = true; error = null
        viewModelScope.launch {
            myId = TokenStore.userId()
            try {
                try {
                    // If apiCall yields null, the let block is skipped and every profile field
                    // keeps its previous value.
                    apiCall { loadEsportsmanRequest() }?.let { b ->
                        auditStatus = b.int_("audit_status", "status")
                        available = b.bool("is_available", "available", "available_flag")
                        // A blank assess_level falls back to "a", the field's own default, which
                        // assessInfo then looks up.
                        assessLevel = b.str("assess_level").ifBlank { "a" }
                        // Credit counts as enabled only when the value is exactly 1; any other
                        // value reads as disabled.
                        creditEnabled = b.int_("credit_enabled") == 1
                        creditApplyNo = b.str("credit_apply_no")
                        intro = b.str("intro", "description")
                        cover = b.str("cover")
                        runnerVerified = b.bool("esportsman_realname_passed")
                        // Read through also with no null check. Whatever str returns for a missing
                        // object therefore overwrites realName and verifiedAt.
                        b.obj("esportsman_realname").also {
                            realName = it.str("real_name"); verifiedAt = it.str("verified_at")
                        }
                        b.obj("deposit").also {
                            depBalance = it.str("deposit_balance").ifBlank { "0.00" }
                            depFrozen = it.str("deposit_frozen").ifBlank { "0.00" }
                            creditLimit = it.str("credit_limit").ifBlank { "0.00" }
                            creditFrozen = it.str("credit_frozen").ifBlank { "0.00" }
                            depAvailable = it.str("available").ifBlank { "0.00" }
                            depRefundable = it.str("refundable").ifBlank { "0.00" }
                            depInDebt = it.bool("in_debt") || b.bool("deposit_in_debt")
                        }
                        // The ?. here means the links keep their current values when social_links
                        // is absent, unlike the realname and deposit blocks above.
                        b.obj("social_links")?.also {
                            linkHuya=it.str("huya");linkKuaishou=it.str("kuaishou");linkBilibili=it.str("bilibili");linkWeibo=it.str("weibo");linkXiaohongshu=it.str("xiaohongshu")
                        }
                        b.obj("social_names")?.also {
                            nameHuya=it.str("huya");nameKuaishou=it.str("kuaishou");nameBilibili=it.str("bilibili");nameWeibo=it.str("weibo");nameXiaohongshu=it.str("xiaohongshu")
                        }
                        b.obj("companion")?.also { c ->
                            companionEnabled = c.bool("enabled")
                            companionPrice = c.str("price")
                            companionIntro = c.str("intro")
                            // A missing or non-positive max_hours leaves the current value in
                            // place (24 by default).
                            c.intFromObject("max_hours").takeIf { it > 0 }?.let { companionMaxHours = it }
                        }
                    }
                } catch (e: ApiException) { error = e.message }
            } finally { loading = false }
        }
        // The remaining launches run concurrently with the profile request and with each other.
        // Their ApiExceptions are swallowed, so the screen still renders when they fail.
        viewModelScope.launch {
            try {
                val me: MeData? = apiCall { loadMe() }
                // A null user response resets avatar and nickname to empty strings rather than
                // keeping the old values.
                avatarUrl = me?.avatar ?: ""
                userNickname = me?.nickname ?: ""
            }
            catch (_: ApiException) {}
        }
        // 俱乐部身份
        viewModelScope.launch {
            // Any non-null response counts as club membership; a null result or an ApiException
            // reads as false.
            isClubRunner = try { apiCall { loadClubJoinedRequest() } != null } catch (_: ApiException) { false }
        }
        viewModelScope.launch {
            isClubOwner = try { apiCall { loadClubMyRequest() } != null } catch (_: ApiException) { false }
        }
        viewModelScope.launch {
            try {
                val w: WalletData? = apiCall { loadWalletRequest() }
                // A null wallet response shows "0.00"; a thrown ApiException keeps the previous
                // balance.
                walletBalance = w?.balance ?: "0.00"
            }
            catch (_: ApiException) {}
        }
        viewModelScope.launch {
            // Unlike the other requests, the result is used without a null check before bool and
            // str are called on it.
            try { apiCall { loadDouyinStatusRequest() }.let { dyBound = it.bool("bound"); dyOpenid = it.str("openid") } }
            catch (_: ApiException) {}
        }
        // These three loaders launch their own coroutines, so they start alongside the requests
        // above rather than after them.
        loadCerts()
        loadFlows(reset = true)
        loadCooperation()
    }

    /**
     * 上/下线开关：先乐观更新，请求失败时回滚并提示。
     */
    fun toggleAvailable(context: Context, next: Boolean) {
        val before = available
        available = next          // 乐观更新（失败回滚）
        // toggling is cleared in finally whether the request succeeds or not. available keeps the
        // optimistic value only on success.
        toggling = true
        viewModelScope.launch {
            try {
                apiCall { toggleAvailableRequest(next) }
                flash = if (next) "已上线" else "已下线"
            } catch (e: ApiException) {
                // Restores the value captured before the optimistic update, so the switch matches
                // the server state again.
                available = before
                flash = e.message
            } finally { toggling = false }
        }
    }

    /** 资金流水分页：[reset] 为 true 时从第 1 页重载，否则追加下一页。total 用接口返回（无则取已加载条数）。 */
    fun loadFlows(reset: Boolean) {
        // Ignores the call while a page is in flight, so repeated scroll triggers cannot request
        // the same page twice.
        if (flowLoading) return
        if (reset) flowPage = 1
        // Example: after pages 1 and 2 have loaded, flowPage is 2, so an append requests page 3. A
        // reset always requests page 1.
        val page = if (reset) 1 else flowPage + 1
        flowLoading = true
        viewModelScope.launch {
            try {
                apiCall { loadFlowsElementCall(page) }.let { b ->
                    val arr = b.pageList()
                    // A reset replaces the list; an append concatenates onto the rows already
                    // shown.
                    flows = if (reset) arr else flows + arr
                    // Example: a total of 0 with 15 rows loaded gives flowTotal = 15.
                    flowTotal = b.int_("total").let { if (it > 0) it else flows.size }
                    if (arr.isNotEmpty()) flowPage = page
                }
            } catch (e: ApiException) { flash = e.message } finally { flowLoading = false }
        }
    }

    /** 缴纳押金，成功后回调并刷新。 */
    fun payDeposit(amount: String, onSuccess: () -> Unit = {}) {
        depositBusy = true
        viewModelScope.launch {
            // onSuccess runs before load(), and load() refetches everything, including resetting
            // flows to page 1.
            try { apiCall { payDepositCall(amount) }; flash = "缴纳成功"; onSuccess(); load() }
            catch (e: ApiException) { flash = e.message }
            finally { depositBusy = false }
        }
    }

    /** 退还押金，成功后回调并刷新。 */
    fun refundDeposit(amount: String, onSuccess: () -> Unit = {}) {
        depositBusy = true
        // The request and its outcome are handled by refundDepositAction, which receives this view
        // model and the callback. depositBusy is not cleared in this method.
        viewModelScope.launch { refundDepositAction(amount, this@RunnerWorkbenchViewModel, onSuccess) }
    }

    /**
     * 申请额度：响应 {url, biz_no, configured}；configured 且 url 非空时交给 [open]，否则提示。
     */
    fun applyCredit(open: (String) -> Unit) {
        depositBusy = true
        viewModelScope.launch {
            try {
                apiCall { applyCreditRequest() }.let { b ->
                    val url = b.str("url")
                    // Both conditions must hold for open to be called. An unconfigured response or
                    // a blank url shows the server message, or a default text when that is blank.
                    if (b.bool("configured") && url.isNotBlank()) {
                        // Keeps the previous apply number when biz_no is blank.
                        b.str("biz_no").takeIf { it.isNotBlank() }?.let { creditApplyNo = it }
                        open(url)
                    } else flash = b.str("message").ifBlank { "暂时无法申请，请稍后再试" }
                }
            } catch (e: ApiException) { flash = e.message }
            finally { depositBusy = false }
        }
    }

    /** 拉段位认证列表，并选中当前（或首个）游戏。 */
    fun loadCerts() {
        viewModelScope.launch {
            try {
                // After each fetch, the previously selected game is re-selected if it is still
                // present; otherwise the first entry is used. An empty list selects nothing.
                certs = apiCall { loadCertsRequest() }.pageList()
                (certs.firstOrNull { it.intFromObject("game_id") == certGameId } ?: certs.firstOrNull())
                    ?.let { selectCertGame(it.intFromObject("game_id")) }
            } catch (_: ApiException) {}
        }
    }

    /** 切换段位认证游戏（回填该游戏已提交的 UID/分数/截图）。 */
    fun selectCertGame(gameId: Int) {
        // Called from the UI and again by loadCerts after every list refresh, which overwrites any
        // unsaved form input.
        certGameId = gameId
        // Null when certs has no row for gameId; str and list are then called on it without any
        // check.
        val it = certs.firstOrNull { c -> c.intFromObject("game_id") == gameId }
        certGameUid = it.str("game_uid")
        certRankScore = it.str("rank_score")
        // 回显已保存的截图（最多 2 张）
        certShots = it.list("shots")
            .mapNotNull { v -> (v as? JsonPrimitive)?.content?.takeIf { u -> u.isNotBlank() } }
            .take(2).map { u -> Uri.parse(u) }
    }

    /** 保存段位认证（本地截图先上传再提交），[onSaved] 由调用方清组件态。 */
    fun saveCert(context: Context, onSaved: () -> Unit = {}) {
        certSaving = true
        viewModelScope.launch {
            try {
                val shots = certShots.map { u ->
                    val s = u.toString()
                    if (s.startsWith("http")) s else Uploader.upload(context, u, "game").url
                }
                val body = jsonBody(
                    "game_id" to certGameId,
                    "game_uid" to certGameUid.trim(),
                    "rank_score" to certRankScore.trim(),
                    "shots" to shots
                )
                apiCall { saveCertCall(body) }
                // loadCerts re-selects certGameId, so the form is refilled from the freshly saved
                // row.
                flash = "认证已保存"; onSaved(); loadCerts()
            } catch (e: ApiException) {
                flash = e.message
            } finally { certSaving = false }
        }
    }

    /** 是否有待完成的人脸认证会话。 */
    val facePending: Boolean get() = faceCertifyId.isNotBlank()

    /**
     * 人脸认证第 1 步：向后端申请 certify_id 与认证链接，交给 [open] 打开。
     */
    fun startFace(open: (String) -> Unit) {
        // Guards against a double tap launching two verification sessions.
        if (faceBusy) return
        faceBusy = true
        viewModelScope.launch {
            try {
                val b = apiCall { startFaceRequest() }
                // Stored before the URL is checked, so a blank link still leaves facePending true
                // if a certify_id came back.
                faceCertifyId = b.str("certify_id")
                val url = b.str("certify_url", "url")
                if (url.isBlank()) flash = "未获取到人脸认证链接，请稍后重试"
                else open(url)
            } catch (e: ApiException) {
                flash = e.message
            } finally { faceBusy = false }
        }
    }

    /** 人脸认证第 2 步：按 certify_id 查询核身结果；通过则置实名通过并刷新页面。 */
    fun queryFace() {
        // Step 2 requires the id from step 1. Without it, the method only shows a message and sets
        // no busy flag.
        if (faceCertifyId.isBlank()) { flash = "请先发起人脸认证"; return }
        faceBusy = true
        viewModelScope.launch {
            try {
                // queryFaceCall receives this view model rather than the id itself.
                val b = apiCall { queryFaceCall(this@RunnerWorkbenchViewModel) }
                if (b.bool("passed")) {
                    // Clearing the id ends the pending session, so facePending becomes false.
                    faceCertifyId = ""
                    runnerVerified = true
                    flash = "打手认证通过"
                    load()
                } else {
                    flash = b.str("fail_reason").ifBlank { "尚未完成人脸认证，请重新发起" }
                }
            } catch (e: ApiException) {
                flash = e.message
            } finally { faceBusy = false }
        }
    }

    /** 保存社交链接。 */
    fun saveLinks() {
        for (v in listOf(linkHuya, linkKuaishou, linkBilibili, linkWeibo, linkXiaohongshu)) {
            if (v.isNotBlank() && !v.trim().matches(Regex("(?i)^https?://.*"))) { flash = "请填写以 http(s):// 开头的完整链接"; return }
        }
        bindSaving = true
        viewModelScope.launch {
            try {
                // Links and names are sent as two separate objects, with every value trimmed and
                // blanks included.
                apiCall { saveLinksRequest(
                    buildJsonObject {
                        put("huya", linkHuya.trim()); put("kuaishou", linkKuaishou.trim()); put("bilibili", linkBilibili.trim())
                        put("weibo", linkWeibo.trim()); put("xiaohongshu", linkXiaohongshu.trim())
                    },
                    buildJsonObject { put("huya", nameHuya.trim()); put("kuaishou", nameKuaishou.trim()); put("bilibili", nameBilibili.trim()); put("weibo", nameWeibo.trim()); put("xiaohongshu", nameXiaohongshu.trim()) }
                ) }
                flash = "已保存，主页已更新"
            } catch (e: ApiException) { flash = e.message } finally { bindSaving = false }
        }
    }

    /** 发起抖音授权：拿到 url 后交给 [open]。 */
    fun bindDouyin(open: (url: String) -> Unit) {
        viewModelScope.launch {
            try {
                val b = apiCall { bindDouyinRequest() }
                val url = b.str("url")
                // A blank url shows a message; no Douyin state changes here, since dyBound is
                // refreshed only by load().
                if (url.isBlank()) flash = "获取授权链接失败" else open(url)
            } catch (e: ApiException) { flash = e.message }
        }
    }

    /** 主页背景图上传（拿到 url 直接回显到封面；保存走 saveProfile）。 */
    fun uploadCover(context: android.content.Context, uri: Uri) {
        coverUploading = true
        viewModelScope.launch {
            // Only the local preview changes here; the server keeps the old cover until
            // saveProfile succeeds.
            try { cover = Uploader.upload(context, uri, "img").url; flash = "背景图已上传" }
            catch (e: ApiException) { flash = e.message } finally { coverUploading = false }
        }
    }

    /** 保存主页：背景图 + 简介。 */
    fun saveProfile() {
        profileSaving = true
        viewModelScope.launch {
            try { apiCall { saveProfileRequest(this@RunnerWorkbenchViewModel) }; flash = "已保存，主页已更新" }
            catch (e: ApiException) { flash = e.message } finally { profileSaving = false }
        }
    }

    /**
     * 陪玩服务保存；保存后以服务端返回值刷新开关/价格/简介/最长时长。
     */
    fun saveCompanion() {
        // 开启却无有效价格不发起，给轻提示。
        val price = companionPrice.toDoubleOrNull() ?: 0.0
        // Example: a price of "abc" or "0" parses to 0.0 and blocks saving while enabled. With the
        // switch off, any price text is accepted.
        if (companionEnabled && price <= 0) { flash = "请填写有效的每小时价格"; return }
        companionBusy = true
        viewModelScope.launch {
            try {
                // saveCompanionCall receives this view model, and the companion fields are not
                // passed separately.
                val r = apiCall { saveCompanionCall(this@RunnerWorkbenchViewModel) }
                (r as? JsonObject)?.let { b ->
                    companionEnabled = b.bool("enabled")
                    companionPrice = b.str("price")
                    companionIntro = b.str("intro")
                    b.intFromObject("max_hours").takeIf { it > 0 }?.let { companionMaxHours = it }
                }
                flash = "陪玩服务已保存"
            } catch (e: ApiException) { flash = e.message } finally { companionBusy = false }
        }
    }

    /** 拉取合作模式与资质状态。 */
    fun loadCooperation() {
        coopLoading = true
        viewModelScope.launch {
            try { applyCooperation(apiCall { loadCooperationCall() }) }
            catch (e: ApiException) { flash = e.message } finally { coopLoading = false }
        }
    }

    /** 把合作信息写入界面状态（加载 / 确认 / 提交共用）。 */
    internal fun applyCooperation(r: JsonElement?) {
        // A null response leaves the current cooperation state untouched.
        r ?: return
        // Blank values fall back to "pending" here and to "none" for verify_status, matching the
        // fields' initial defaults.
        coopState = r.str("state").ifBlank { "pending" }
        coopType = r.str("cooperation_type")
        coopLocked = r.bool("locked")
        coopVerifyStatus = r.str("verify_status").ifBlank { "none" }
        coopRejectReason = r.str("verify_reject_reason")
        // Like the realname block in load(), this reads without a null check, so an absent
        // individual object still overwrites the three fields.
        r.obj("individual").also {
            coopCompanyName = it.str("company_name")
            coopLicense = it.str("license")
            coopBankAccount = it.str("bank_account")
        }
    }

    /** 确认合作方式；失败时提示并重新拉取。 */
    fun confirmCooperation(type: String) {
        if (coopBusy) return
        coopBusy = true
        viewModelScope.launch {
            // On success the returned cooperation state is applied directly, so no second fetch is
            // made.
            try { applyCooperation(apiCall { confirmCooperationRequest(type) }); flash = "合作方式已确认并锁定" }
            catch (e: ApiException) { flash = e.message; loadCooperation() }
            finally { coopBusy = false }
        }
    }

    /** 适配个人：提交资质（企业名 + 执照上传 + 收款账号）。 */
    fun submitCoopIndividual(context: android.content.Context, company: String, licenseUri: Uri?, bank: String) {
        if (coopBusy) return
        coopBusy = true
        // coopBusy is not cleared in this method. submitCoopIndividualFlow receives this view
        // model along with the license Uri, context, company name and bank account.
        viewModelScope.launch { submitCoopIndividualFlow(licenseUri, this@RunnerWorkbenchViewModel, context, company, bank) }
    }
}
