/*
 * Holds the Compose-observable state for a club workbench screen and fills it from the server
 * through apiCall. load() fetches the home response first, and isAdmin and isRunner then choose
 * between the admin loads and the runner loads; if both hold, only the admin branch runs. The
 * paged lists (members, deposit flows, bill flows and bill items) follow one pattern: a reset load
 * sets the page to 1 and replaces the list, and a load-more raises the page counter before
 * launching and lowers it again on failure. For every one of these lists, hasMore compares the
 * accumulated size with the response's "total". Mutating actions set busy, call the server, report
 * through flash, and several then call load() to refresh everything. Only load() writes error;
 * every other failure goes to flash.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int_
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * 俱乐部工作台：按 home 返回的 `mine`(本人的俱乐部) 与 `joined`(作为达人加入的俱乐部) 分流：
 * - 俱乐部管理员(mine.status==1)：钱包、达人、收益、提现、频道与保证金。
 * - 达人(joined 非空)：俱乐部账单、订单与接单开关。
 */
class ClubWorkbenchViewModel : ViewModel() {
    /**
     * Starts true, so the screen shows the loading state from its first frame until the first
     * load() finishes.
     */
    var loading by mutableStateOf(true); private set
    /**
     * Written only by load(), so it reflects the home request and the loads awaited inside it. The
     * separately launched loads report to flash instead.
     */
    var error by mutableStateOf<String?>(null); private set
    /** 操作反馈（删除/考核/提交等），与 error 分开。 */
    var flash by mutableStateOf<String?>(null)
    /**
     * The setter is internal rather than private. updateProfile, apply and withdraw set busy to
     * true and never clear it themselves.
     */
    var busy by mutableStateOf(false); internal set

    /**
     * The home response's "mine" object. isAdmin is derived from it, and updateHome reads the
     * existing cover and promo image from it when no new image is chosen.
     */
    var mine by mutableStateOf<JsonElement?>(null); private set
    /** 俱乐部管理员工作台：钱包信息。 */
    var wallet by mutableStateOf<JsonElement?>(null); private set
    /** 管理员：达人列表。 */
    var members by mutableStateOf<List<JsonObject>>(emptyList()); private set
    /** 收益。 */
    var income by mutableStateOf<JsonElement?>(null); private set
    /** 提现记录。 */
    var withdrawals by mutableStateOf<List<JsonObject>>(emptyList()); private set
    /** 达人：俱乐部账单（按月）。 */
    var bill by mutableStateOf<JsonElement?>(null); private set
    /**
     * The page list pulled out of the same response that is stored whole in bill. loadMoreBill
     * appends to it.
     */
    var billList by mutableStateOf<List<JsonObject>>(emptyList()); private set
    /** 达人：作为成员加入的俱乐部(驱动达人视图)。 */
    var joined by mutableStateOf<JsonElement?>(null); private set
    /** 达人：待俱乐部管理员审核的加入申请。 */
    var joinPending by mutableStateOf<JsonElement?>(null); private set

    /** 达人：按名称搜索俱乐部（加入入口）。 */
    var keyword by mutableStateOf("")
    /**
     * Replaced on every searchClubs call, never appended to.
     */
    var searchList by mutableStateOf<List<JsonObject>>(emptyList()); private set
    /**
     * True only while searchClubs is waiting. The finally block clears it on success and on
     * failure.
     */
    var searching by mutableStateOf(false); private set

    /** 达人：接单开关。 */
    var available by mutableStateOf(false); private set
    /**
     * Covers the time between the toggle request and its reply. available itself changes only
     * after the server accepts the change.
     */
    var availBusy by mutableStateOf(false); private set

    /** 频道进入模式 0=公开 1=需申请。 */
    var channelMode by mutableStateOf(0); private set

    /** 已发布公告。 */
    var notices by mutableStateOf<List<JsonObject>>(emptyList()); private set

    /** 俱乐部保证金。 */
    var deposit by mutableStateOf<JsonElement?>(null); private set
    /**
     * Reset to the first page by loadDeposit and extended by loadMoreDeposit.
     */
    var depositFlows by mutableStateOf<List<JsonObject>>(emptyList()); private set

    /** 当前查看的收益月份。 */
    var incomeMonth by mutableStateOf(""); private set
    /** 当前查看的账单月份。 */
    var billMonth by mutableStateOf(""); private set
    /** 收益月份下的账单流水（分页）。 */
    var billFlowList by mutableStateOf<List<JsonObject>>(emptyList()); private set
    /**
     * Kept as a field, unlike the other totals, and it falls back to the list size when the
     * response has no parsable "total".
     */
    var billFlowTotal by mutableStateOf(0); private set
    /**
     * For example, 20 loaded rows against a total of 45 gives true. A load-more that returns an
     * empty page forces it to false.
     */
    var billFlowHasMore by mutableStateOf(false); private set
    /**
     * A plain field, not Compose state. It is raised before fetchMoreBillFlows runs and lowered
     * again if that call throws.
     */
    internal var billFlowPage = 1

    /** 成员搜索关键字。 */
    var memberKeyword by mutableStateOf("")
    /** 达人考核列表分页。 */
    var memberHasMore by mutableStateOf(false); private set
    /**
     * loadMoreMembers raises it before calling loadMembers(false). A failed load-more lowers it,
     * and a failed reset load leaves it at 1.
     */
    internal var memberPage = 1

    /** 俱乐部保证金流水分页。 */
    var depositHasMore by mutableStateOf(false); private set
    /**
     * loadDeposit resets it to 1. loadMoreDeposit raises it before the request and lowers it again
     * on failure.
     */
    internal var depositPage = 1

    /** 俱乐部账单明细分页。 */
    var billHasMore by mutableStateOf(false); private set
    /**
     * loadBill resets it to 1. loadMoreBill raises it before the request and lowers it again on
     * failure.
     */
    internal var billPageNo = 1

    /** 订单列表。 */
    var orders by mutableStateOf<List<JsonObject>>(emptyList()); private set

    /**
     * False when mine is null. Otherwise it needs the integer "status" of mine to be exactly 1.
     */
    val isAdmin get() = mine != null && mine!!.int_("status") == 1
    /**
     * Any non-null "joined" value counts, whatever it contains.
     */
    val isRunner get() = joined != null

    /**
     * Entry point, and also the refresh that most successful actions call afterwards.
     */
    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                val home = apiCall { fetchHome() }
                // All three are reassigned from every home response, so isAdmin and isRunner below
                // always reflect this response and never a stale one.
                mine = home.obj("mine"); joined = home.obj("joined"); joinPending = home.obj("join_pending")
                if (isAdmin) {
                    // The wallet, income and withdrawals requests are awaited in this coroutine,
                    // so any failure among them stops the remaining admin loads and lands in
                    // error. loadMembers, loadBillFlows, loadChannel and loadDeposit start their
                    // own coroutines, so loading can turn false before they finish.
                    wallet = apiCall { fetchWallet() }
                    loadMembers(true)
                    income = apiCall { fetchIncome(incomeMonth) }
                    loadBillFlows(incomeMonth)
                    withdrawals = apiCall { fetchWithdrawals() }.pageList()
                    loadChannel(); loadDeposit()
                } else if (isRunner) {
                    // These three launch independently and report their failures to flash rather
                    // than error.
                    loadBill()
                    loadOrders()
                    loadAvailable()
                }
            } catch (e: ApiException) { error = e.message } finally { loading = false }
        }
    }

    /** 拉取频道进入模式与公告。 */
    fun loadChannel() {
        viewModelScope.launch {
            try {
                val d = apiCall { fetchClubChannel() }
                // The value is read as text and then parsed. A missing or non-numeric value falls
                // back to 0.
                channelMode = d.str("channel_mode")?.toIntOrNull() ?: 0
                // Entries that are not JSON objects are dropped rather than failing the whole
                // call.
                notices = d.list("notices").mapNotNull { it as? JsonObject }
            } catch (e: ApiException) { flash = e.message }
        }
    }

    /** 管理员：分页拉取达人列表。 */
    fun loadMembers(reset: Boolean = true) {
        // The page is reset before launching, because fetchMembers receives this view model
        // instead of an explicit page number.
        if (reset) memberPage = 1
        viewModelScope.launch {
            try {
                val d = apiCall { fetchMembers(this@ClubWorkbenchViewModel) }
                val items = d.pageList()
                // A reset replaces the list and a load-more appends to it.
                members = if (reset) items else members + items
                // Without a parsable total, the current size is used, which turns memberHasMore
                // false.
                val total = d.str("total")?.toIntOrNull() ?: members.size
                memberHasMore = members.size < total
            } catch (e: ApiException) { if (!reset) memberPage -= 1; flash = e.message }
        }
    }

    /**
     * The guard stops paging past the end. The page is raised here, and loadMembers rolls it back
     * if the request fails.
     */
    fun loadMoreMembers() { if (!memberHasMore) return; memberPage += 1; loadMembers(reset = false) }

    /** 达人：拉取订单列表。 */
    fun loadOrders() {
        viewModelScope.launch {
            try { orders = apiCall { fetchOrders() }.pageList() } catch (e: ApiException) { flash = e.message }
        }
    }

    /** 达人：拉取接单开关状态。 */
    fun loadAvailable() {
        viewModelScope.launch {
            try {
                // Several key names are handed to bool. If the request fails, the catch below
                // leaves the current switch state unchanged.
                available = apiCall { fetchAvailable() }.bool("is_available", "available", "available_flag")
            } catch (_: ApiException) {
                // 拉取失败时保持当前开关状态
            }
        }
    }

    /** 达人：切换接单开关。 */
    fun toggleAvailable() {
        availBusy = true
        // The target state is captured before launching. available flips only after the request
        // succeeds, so a failure leaves the switch as it was.
        val next = !available
        viewModelScope.launch {
            try {
                apiCall { toggleAvailableRequest(next) }
                available = next
                flash = if (next) "已上线" else "已下线"
            } catch (e: ApiException) { flash = e.message } finally { availBusy = false }
        }
    }

    /** 俱乐部管理员：拉取保证金及其流水。 */
    fun loadDeposit() {
        // fetchDeposit and fetchDepositList run in sequence, so if the first one fails, the flows
        // are not refreshed.
        depositPage = 1
        viewModelScope.launch {
            try {
                deposit = apiCall { fetchDeposit() }
                val d = apiCall { fetchDepositList() }
                depositFlows = d.pageList()
                val total = d.str("total")?.toIntOrNull() ?: depositFlows.size
                depositHasMore = depositFlows.size < total
            } catch (e: ApiException) { flash = e.message }
        }
    }

    fun loadMoreDeposit() {
        if (!depositHasMore) return
        depositPage += 1
        viewModelScope.launch {
            try {
                val d = apiCall { fetchMoreDeposit(this@ClubWorkbenchViewModel) }
                val more = d.pageList()
                depositFlows = depositFlows + more
                val total = d.str("total")?.toIntOrNull() ?: depositFlows.size
                // An empty page also ends paging, even when the total still claims more rows.
                depositHasMore = more.isNotEmpty() && depositFlows.size < total
            } catch (e: ApiException) { depositPage -= 1; flash = e.message }
        }
    }

    /** 切换收益月份，并重新拉取该月账单流水。 */
    fun loadIncome(month: String) {
        // The month is recorded before either request, so later loadBillFlows() calls with no
        // argument use the same month.
        incomeMonth = month
        viewModelScope.launch {
            try { income = apiCall { fetchIncome(month) } } catch (e: ApiException) { flash = e.message }
        }
        // This runs in parallel with the income request, and each of the two fails independently.
        loadBillFlows(month)
    }

    /**
     * With no argument it uses incomeMonth, which is what load() passes as well.
     */
    fun loadBillFlows(month: String = incomeMonth) {
        billFlowPage = 1
        viewModelScope.launch {
            try {
                val d = apiCall { fetchBillFlows(month) }
                billFlowList = d.pageList()
                billFlowTotal = d.str("total")?.toIntOrNull() ?: billFlowList.size
                billFlowHasMore = billFlowList.size < billFlowTotal
            } catch (e: ApiException) { flash = e.message }
        }
    }

    fun loadMoreBillFlows() {
        if (!billFlowHasMore) return
        billFlowPage += 1
        viewModelScope.launch {
            try {
                val d = apiCall { fetchMoreBillFlows(this@ClubWorkbenchViewModel) }
                val more = d.pageList()
                billFlowList = billFlowList + more
                billFlowTotal = d.str("total")?.toIntOrNull() ?: billFlowList.size
                billFlowHasMore = more.isNotEmpty() && billFlowList.size < billFlowTotal
            } catch (e: ApiException) { billFlowPage -= 1; flash = e.message }
        }
    }

    /** 达人：拉取指定月份的俱乐部账单。 */
    fun loadBill(month: String = "") {
        // The requested month is recorded even if the request fails.
        billMonth = month
        billPageNo = 1
        viewModelScope.launch {
            try {
                val d = apiCall { fetchBill(month) }
                bill = d
                billList = d.pageList()
                val total = d.str("total")?.toIntOrNull() ?: billList.size
                billHasMore = billList.size < total
            } catch (e: ApiException) { flash = e.message }
        }
    }

    fun loadMoreBill() {
        if (!billHasMore) return
        billPageNo += 1
        viewModelScope.launch {
            try {
                val d = apiCall { fetchMoreBill(this@ClubWorkbenchViewModel) }
                val more = d.pageList()
                billList = billList + more
                val total = d.str("total")?.toIntOrNull() ?: billList.size
                billHasMore = more.isNotEmpty() && billList.size < total
            } catch (e: ApiException) { billPageNo -= 1; flash = e.message }
        }
    }

    /** 达人：按名称搜索俱乐部。 */
    fun searchClubs() {
        // Set synchronously, so the UI can show progress before the coroutine starts.
        searching = true
        viewModelScope.launch {
            try {
                val d = apiCall { searchClubsCall() }
                searchList = d.pageList()
            } catch (e: ApiException) { flash = e.message } finally { searching = false }
        }
    }

    /** 达人：申请加入指定俱乐部。 */
    fun joinClub(id: Int) {
        busy = true
        viewModelScope.launch {
            try {
                apiCall { joinRequest(id) }
                flash = "加入申请已提交，等待俱乐部管理员审核"
                // Reloads the whole screen so that joinPending and joined reflect the new
                // application. busy clears in finally while that reload may still be running.
                load()
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }

    fun updateProfile(
        context: Context,
        name: String,
        avatarUri: Uri?,
        intro: String,
        contactName: String,
        contactPhone: String,
        bankName: String,
        bankAccount: String,
    ) {
        // Validation happens before busy is set, so a blank name leaves busy untouched.
        if (name.isBlank()) {
            flash = "请填写俱乐部名称"
            return
        }
        busy = true
        viewModelScope.launch {
            updateProfileFlow(avatarUri, context, name, intro, contactName, contactPhone, bankName, bankAccount)
        }
    }

    /** 俱乐部管理员：设置主页（封面/推广图/跳转链接/接单开关/媒体链接）。未选新图时沿用已有图片。 */
    fun updateHome(
        context: Context,
        coverUri: Uri?,
        promoUri: Uri?,
        promoLink: String,
        accepting: Boolean,
        mediaUrls: Map<String, String>,
        mediaNames: Map<String, String>,
    ) {
        busy = true
        viewModelScope.launch {
            try {
                val current = mine as? JsonObject
                // There are three cases. No Uri keeps the existing image from mine, or an empty
                // value. A Uri whose text starts with "http" is passed through as an existing
                // remote address. Anything else is uploaded under "club" and its url is used.
                val cover = when {
                    coverUri == null -> current?.str("cover") ?: ""
                    coverUri.toString().startsWith("http") -> coverUri.toString()
                    else -> Uploader.upload(context, coverUri, "club").url
                }
                // Uses the same three-way choice as the cover, reading "promo_image" from mine.
                val promo = when {
                    promoUri == null -> current?.str("promo_image") ?: ""
                    promoUri.toString().startsWith("http") -> promoUri.toString()
                    else -> Uploader.upload(context, promoUri, "club").url
                }
                apiCall {
                    saveHomeRequest(cover, promo, promoLink, accepting, mediaUrls, mediaNames)
                }
                flash = "主页设置已保存"
                load()
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }

    /** 俱乐部管理员：更新达人考核评级。 */
    fun assessMember(memberId: Int, level: String) {
        busy = true
        viewModelScope.launch {
            try {
                apiCall { assessRequest(memberId, level) }
                // The level is upper-cased only in the message; the value sent to the server is
                // the original level.
                flash = "考核评级已更新为 ${level.uppercase()}"
                load()
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }

    /** 俱乐部管理员：设置频道进入模式（1=需申请进入，其它=公开）。 */
    fun changeChannelMode(mode: Int) {
        viewModelScope.launch {
            try {
                apiCall { changeChannelRequest(mode) }
                channelMode = mode
                // channelMode is updated locally only after the server accepts the new mode, and
                // no full reload follows.
                flash = if (mode == 1) "频道已设为「需申请进入」" else "频道已设为「公开」"
            } catch (e: ApiException) { flash = e.message }
        }
    }

    /** 俱乐部管理员：发布频道公告。 */
    fun publishNotice(type: String, title: String, content: String, onDone: () -> Unit) {
        // Only the content is required; title may be blank.
        if (content.isBlank()) { flash = "请输入公告内容"; return }
        busy = true
        viewModelScope.launch {
            try {
                apiCall { publishRequest(type, title, content) }
                // onDone runs only on success, before the channel list is refetched.
                flash = "已发布"; onDone(); loadChannel()
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }

    /** 俱乐部管理员：删除公告。 */
    fun deleteNotice(id: Int) {
        viewModelScope.launch {
            try { apiCall { deleteRequest(id) }; flash = "已删除"; loadChannel() }
            catch (e: ApiException) { flash = e.message }
        }
    }

    fun rechargeDeposit(amount: String) {
        // The amount is parsed only to check it. For example, "0" and "abc" are rejected, while
        // "50.5" is sent as the original string.
        val amt = amount.toDoubleOrNull()
        if (amt == null || amt <= 0) { flash = "请输入正确的充值金额"; return }
        busy = true
        viewModelScope.launch {
            try {
                apiCall { rechargeRequest(amount) }
                flash = "保证金充值成功"
                load()
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }

    /** 提交俱乐部入驻申请（资料 + 营业执照）。 */
    fun apply(
        context: Context,
        name: String,
        company: String,
        licenseNo: String,
        licenseUri: Uri?,
        intro: String,
        contactName: String,
        contactPhone: String,
        bankName: String,
        bankAccount: String,
    ) {
        // busy is set here and is not cleared in this method; clubApply runs with the form values.
        busy = true
        viewModelScope.launch {
            clubApply(licenseUri, context, name, company, licenseNo, intro, contactName, contactPhone, bankName, bankAccount)
        }
    }

    /** 俱乐部管理员：按手机号添加达人。 */
    fun addMember(phone: String, onDone: () -> Unit) {
        // A blank phone number is rejected before busy is set.
        if (phone.isBlank()) { flash = "请输入达人手机号"; return }
        busy = true
        viewModelScope.launch {
            try {
                apiCall { addMemberRequest(phone) }
                flash = "已添加达人"; onDone(); load()
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }

    /** 管理员：处理成员申请。 */
    fun handleMember(id: Int, action: String, reason: String = "") {
        busy = true
        viewModelScope.launch {
            try {
                apiCall { handleRequest(id, action, reason) }
                // Refreshes everything through load() so that the member lists reflect the handled
                // request.
                flash = "已处理"; load()
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }

    /** 俱乐部管理员：设置置顶达人。 */
    fun setTop(userId: Int) {
        // Unlike most actions here, this one never touches busy.
        viewModelScope.launch {
            try {
                apiCall { setTopRequest(userId) }
                flash = "已设为置顶达人"
                load()
            } catch (e: ApiException) { flash = e.message }
        }
    }

    /** 俱乐部管理员：提交提现申请（附发票）。 */
    fun withdraw(context: Context, amount: String, invoiceUris: List<Uri>) {
        // busy is set and not cleared here; submitWithdraw gets the raw amount string and the
        // invoice Uris.
        busy = true
        viewModelScope.launch { submitWithdraw(amount, invoiceUris, context) }
    }
}
