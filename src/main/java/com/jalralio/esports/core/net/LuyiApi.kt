/*
 * Describes the app's backend as a Retrofit interface: each suspend method binds one HTTP verb,
 * path and set of query, path or body arguments to a request whose response is decoded into
 * ApiEnvelope. Login, profile, wallet, order list, order detail, cancel-request and upload-token
 * calls get typed payloads such as LoginData, MeData, PageData and OrderItem, while every other
 * call hands back a raw JsonElement for the caller to read. Relative paths resolve against the
 * base URL of whatever Retrofit instance creates the implementation, paths that begin with a slash
 * replace that base path, and a full URL replaces the host as well. The interface holds no state
 * and sets no call order of its own. Because the return type is the envelope rather than Response,
 * a non-2xx status or a failed decode is thrown from the suspend call instead of being returned.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.json.JsonElement
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 路亿电竞 HTTP 接口。
 *
 * 响应约定：统一 ApiEnvelope<T>。业务档案类接口以 JsonElement 透传；
 * 账号/登录/核心订单接口使用强类型 DTO。
 */
interface LuyiApi {

    // ─── 认证 ────────────────────────────────────
    @POST("auth/sms")
    suspend fun sendSms(@Body body: SmsReq): ApiEnvelope<JsonElement>

    /**
     * Like loginPassword and aliyunLogin, decodes its payload as LoginData, so a caller can handle
     * all three login routes with one success path.
     */
    @POST("auth/login")
    suspend fun login(@Body body: LoginReq): ApiEnvelope<LoginData>

    /**
     * Posts to a separate path from login, so the request body type alone does not choose the
     * login mode; the path does.
     */
    @POST("auth/login-password")
    suspend fun loginPassword(@Body body: PasswordLoginReq): ApiEnvelope<LoginData>

    /**
     * Shares the LoginData result with the other typed logins, but its request type is
     * AliyunLoginReq.
     */
    @POST("auth/aliyun-login")
    suspend fun aliyunLogin(@Body body: AliyunLoginReq): ApiEnvelope<LoginData>

    /** 退出登录 */
    @POST("auth/logout")
    suspend fun logout(): ApiEnvelope<JsonElement>

    // ─── 用户 ────────────────────────────────────
    @GET("me")
    suspend fun me(): ApiEnvelope<MeData>

    /**
     * Sends the same GET me request as me() but leaves the payload as JsonElement, so fields that
     * MeData does not declare can still be read. Each call is its own network request; nothing is
     * shared or cached between the two.
     */
    @GET("me")
    suspend fun meRaw(): ApiEnvelope<JsonElement>

    /**
     * POST to me/profile; updateUserProfileFields targets the same path with PUT, and only the
     * verb tells the server which handler runs.
     */
    @POST("me/profile")
    suspend fun updateProfile(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * PUT counterpart of updateProfile on the same path; both accept an arbitrary JsonElement
     * body, so nothing here checks which fields are sent.
     */
    @PUT("me/profile")
    suspend fun updateUserProfileFields(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Typed as WalletData, unlike walletFlows, whose list stays raw JSON.
     */
    @GET("wallet")
    suspend fun wallet(): ApiEnvelope<WalletData>

    @GET("wallet/flows")
    suspend fun walletFlows(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
        @Query("type") type: String? = null,
    ): ApiEnvelope<JsonElement>

    // ─── 下单大厅 ────────────────────────────────
    @GET("games")
    suspend fun games(): ApiEnvelope<JsonElement>

    /**
     * The game id fills the {id} segment, e.g. ranks(7) requests games/7/ranks; servers and
     * gameServiceTypes use the same pattern.
     */
    @GET("games/{id}/ranks")
    suspend fun ranks(@Path("id") gameId: Int): ApiEnvelope<JsonElement>

    /**
     * Same id-in-path shape as ranks; the list comes back as raw JSON.
     */
    @GET("games/{id}/servers")
    suspend fun servers(@Path("id") gameId: Int): ApiEnvelope<JsonElement>

    /**
     * Per-game service types, returned as raw JSON.
     */
    @GET("games/{id}/service-types")
    suspend fun gameServiceTypes(@Path("id") gameId: Int): ApiEnvelope<JsonElement>

    /**
     * Takes no arguments, so every caller gets the same rule payload.
     */
    @GET("orders/pricing-rule")
    suspend fun pricingRule(): ApiEnvelope<JsonElement>

    /**
     * Hits the same orders/estimate path as orderEstimateByType, but always sends all five integer
     * parameters, whereas the other variant sends service_type_id and leaves out whichever
     * optional values are null.
     */
    @GET("orders/estimate")
    suspend fun orderEstimate(
        @Query("game_id") gameId: Int,
        @Query("service_type") serviceType: Int,
        @Query("rank_from") rankFrom: Int,
        @Query("rank_to") rankTo: Int,
        @Query("hours") hours: Int,
    ): ApiEnvelope<JsonElement>

    /** 按服务类型价格估算 */
    @GET("orders/estimate")
    suspend fun orderEstimateByType(
        @Query("game_id") gameId: Int,
        @Query("service_type_id") serviceTypeId: Int,
        @Query("server_id") serverId: Int? = null,
        @Query("qty") qty: Double? = null,
        @Query("rank_from") rankFrom: String? = null,
        @Query("rank_to") rankTo: String? = null,
    ): ApiEnvelope<JsonElement>

    /** 下单：POST /orders */
    @POST("orders")
    suspend fun createOrder(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Plural counterpart of createOrder at orders/batch; the listing of created batches is a
     * different path, orders/batches, in myBatches.
     */
    @POST("orders/batch")
    suspend fun batchCreateOrders(@Body body: JsonElement): ApiEnvelope<JsonElement>

    // ─── 订单 ────────────────────────────────────
    @POST("orders/board")
    suspend fun board(@Body body: BoardReq): ApiEnvelope<PageData<BoardOrder>>

    /**
     * Kotlin fills interface default arguments before Retrofit sees the call, so the defaults are
     * always sent: myOrders() requests orders?role=0&status=-1&page=1&page_size=20.
     */
    @GET("orders")
    suspend fun myOrders(
        @Query("role") role: Int = 0,
        @Query("status") status: Int = -1,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<PageData<OrderItem>>

    /**
     * Decodes to the same OrderItem type that myOrders and runnerOrders use for their pages, so
     * list rows and the detail view can share one model.
     */
    @GET("orders/{id}")
    suspend fun orderDetail(@Path("id") id: Int): ApiEnvelope<OrderItem>

    // ─── 订单拼单概览 ────────────────────────────────────
    /** 订单所属拼单群的概览 */
    @GET("orders/{id}/group")
    suspend fun groupByOrder(
        @Path("id") orderId: Int,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 50,
    ): ApiEnvelope<JsonElement>

    /**
     * Combines a path id with a GrabReq body; both are required.
     */
    @POST("orders/{id}/grab")
    suspend fun grabOrder(
        @Path("id") id: Int,
        @Body body: GrabReq,
    ): ApiEnvelope<JsonElement>

    /**
     * Takes only the order id and no body, as do confirmOrder, cancelOrder and fastReview.
     */
    @POST("orders/{id}/confirm-start")
    suspend fun confirmStart(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Bodiless POST; the order id in the path is the whole request.
     */
    @POST("orders/{id}/confirm")
    suspend fun confirmOrder(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Bodiless cancel. The request-based flow uses applyCancelRequestByCustomer and
     * handleCancelRequest instead.
     */
    @POST("orders/{id}/cancel")
    suspend fun cancelOrder(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Customer-side cancel request. It takes the same CancelRequestReq as the runner-side
     * applyCancelRequest, but it posts under orders/ rather than runner/orders/.
     */
    @POST("orders/{id}/cancel-request")
    suspend fun applyCancelRequestByCustomer(
        @Path("id") id: Int,
        @Body body: CancelRequestReq,
    ): ApiEnvelope<JsonElement>

    /**
     * Customer-side service call on a cancel request; the runner-side twin is cancelRequestService
     * under runner/orders/.
     */
    @POST("orders/{id}/cancel-request/service")
    suspend fun cancelRequestServiceCustomer(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Answers a pending cancel request with a CancelHandleReq body; the request itself can be read
     * back with getCancelRequest.
     */
    @POST("orders/{id}/cancel-request/handle")
    suspend fun handleCancelRequest(
        @Path("id") id: Int,
        @Body body: CancelHandleReq,
    ): ApiEnvelope<JsonElement>

    /**
     * The only cancel-request endpoint with a typed payload, CancelRequestData; the others return
     * raw JSON.
     */
    @GET("orders/{id}/cancel-request")
    suspend fun getCancelRequest(@Path("id") id: Int): ApiEnvelope<CancelRequestData>

    /**
     * Puts the order id in the path. createDispute reuses DisputeReq but posts to disputes with no
     * id in the path.
     */
    @POST("orders/{id}/dispute")
    suspend fun dispute(
        @Path("id") id: Int,
        @Body body: DisputeReq,
    ): ApiEnvelope<JsonElement>

    /**
     * Bodiless POST keyed only by the order id.
     */
    @POST("orders/{id}/fast-review")
    suspend fun fastReview(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Listed among order calls but served under me/, so it takes no order id.
     */
    @GET("me/order-stats")
    suspend fun orderStats(): ApiEnvelope<JsonElement>

    /**
     * GET on orders/{id}/tip, the same path that tipOrder POSTs to; this method only reads.
     */
    @GET("orders/{id}/tip")
    suspend fun orderTipInfo(@Path("id") id: Int): ApiEnvelope<JsonElement>

    // ─── 打手接单 ────────────────────────────────────
    @GET("runner/board/{id}")
    suspend fun boardDetail(@Path("id") id: Int): ApiEnvelope<BoardOrderDetail>

    /**
     * Returns the same PageData<OrderItem> shape as myOrders, with defaults status=-1, page=1,
     * page_size=20 always sent.
     */
    @GET("runner/orders")
    suspend fun runnerOrders(
        @Query("status") status: Int = -1,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<PageData<OrderItem>>

    /**
     * Accept, abandon and confirm-designated are all bodiless POSTs that differ only in the last
     * path segment.
     */
    @POST("runner/orders/{id}/accept")
    suspend fun runnerAccept(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Bodiless runner-side action keyed by the order id.
     */
    @POST("runner/orders/{id}/abandon")
    suspend fun runnerAbandon(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Same shape as runnerAccept; only the path suffix differs.
     */
    @POST("runner/orders/{id}/confirm-designated")
    suspend fun runnerConfirmDesignated(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Shares ImagesReq with runnerComplete; the two differ only in path suffix.
     */
    @POST("runner/orders/{id}/start-images")
    suspend fun runnerStartImages(
        @Path("id") id: Int,
        @Body body: ImagesReq,
    ): ApiEnvelope<JsonElement>

    /**
     * Sends an ImagesReq body, the same type as runnerStartImages.
     */
    @POST("runner/orders/{id}/complete")
    suspend fun runnerComplete(
        @Path("id") id: Int,
        @Body body: ImagesReq,
    ): ApiEnvelope<JsonElement>

    /**
     * Runner-side twin of applyCancelRequestByCustomer, with the same body type under the
     * runner/orders/ prefix.
     */
    @POST("runner/orders/{id}/cancel-request")
    suspend fun applyCancelRequest(
        @Path("id") id: Int,
        @Body body: CancelRequestReq,
    ): ApiEnvelope<JsonElement>

    /**
     * Runner-side counterpart of cancelRequestServiceCustomer.
     */
    @POST("runner/orders/{id}/cancel-request/service")
    suspend fun cancelRequestService(@Path("id") id: Int): ApiEnvelope<JsonElement>

    // ─── 支付 ────────────────────────────────────
    @GET("pay/channels")
    suspend fun payChannels(): ApiEnvelope<JsonElement>

    /**
     * Read-only rule fetch with no parameters; recharge then posts a typed RechargeReq.
     */
    @GET("wallet/recharge-rule")
    suspend fun rechargeRule(): ApiEnvelope<JsonElement>

    /**
     * Typed request body, raw JSON response.
     */
    @POST("wallet/recharge")
    suspend fun recharge(@Body body: RechargeReq): ApiEnvelope<JsonElement>

    /**
     * Both parameters are optional and a null is dropped, so payStatus(orderId = 12) requests
     * pay/status?order_id=12, and payStatus() sends no query at all.
     */
    @GET("pay/status")
    suspend fun payStatus(
        @Query("order_id") orderId: Int? = null,
        @Query("request_no") requestNo: String? = null,
    ): ApiEnvelope<JsonElement>

    /**
     * Typed CreatePayReq body, raw JSON result.
     */
    @POST("pay/create")
    suspend fun createPay(@Body body: CreatePayReq): ApiEnvelope<JsonElement>

    /**
     * Separate from createPay and takes a WalletPayReq body.
     */
    @POST("pay/wallet")
    suspend fun payByWallet(@Body body: WalletPayReq): ApiEnvelope<JsonElement>

    @POST("pay/mock-success")
    suspend fun mockPaySuccess(@Body body: MockPayReq): ApiEnvelope<JsonElement>

    // ─── 消息 ────────────────────────────────────
    @GET("messages")
    suspend fun messages(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Count endpoint with no parameters; readMessage posts per-message reads.
     */
    @GET("messages/unread-count")
    suspend fun unreadCount(): ApiEnvelope<JsonElement>

    /**
     * Bodiless POST keyed by the message id in the path.
     */
    @POST("messages/{id}/read")
    suspend fun readMessage(@Path("id") id: Int): ApiEnvelope<JsonElement>

    // ─── 即时通讯 ────────────────────────────────────
    @GET("im/conversations")
    suspend fun imConversations(): ApiEnvelope<JsonElement>

    /**
     * Request and response are both raw JsonElement, so this interface checks nothing about the
     * payload.
     */
    @POST("im/open")
    suspend fun imOpen(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * convNo has no default and must always be supplied; Retrofit URL-encodes it as a query value.
     * before_seq=0 and limit=30 are sent when omitted.
     */
    @GET("im/messages")
    suspend fun imMessages(
        @Query("conv_no") convNo: String,
        @Query("before_seq") beforeSeq: Int = 0,
        @Query("limit") limit: Int = 30,
    ): ApiEnvelope<JsonElement>

    /**
     * Keyed by conversation number in the query, not in the path.
     */
    @GET("im/members")
    suspend fun imMembers(@Query("conv_no") convNo: String): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body; the conversation and target identifiers go in it, not in the path.
     */
    @POST("im/kick")
    suspend fun imKick(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Same raw-body shape as imKick.
     */
    @POST("im/leave")
    suspend fun imLeave(@Body body: JsonElement): ApiEnvelope<JsonElement>

    // ─── 订单评价 / 纠纷 ────────────────────────────────────
    @POST("reviews")
    suspend fun submitReview(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * The order id is in the path, but the submitReview POST carries everything in its raw body
     * instead.
     */
    @GET("reviews/order/{id}")
    suspend fun orderReviews(@Path("id") orderId: Int): ApiEnvelope<JsonElement>

    /**
     * Reads one dispute; disputeMessage posts to a sub-path of the same id.
     */
    @GET("disputes/{id}")
    suspend fun disputeDetail(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * ContentReq body posted to disputes/{id}/message.
     */
    @POST("disputes/{id}/message")
    suspend fun disputeMessage(
        @Path("id") id: Int,
        @Body body: ContentReq,
    ): ApiEnvelope<JsonElement>

    /**
     * Reuses DisputeReq without a path id, unlike dispute, which posts to orders/{id}/dispute.
     */
    @POST("disputes")
    suspend fun createDispute(@Body body: DisputeReq): ApiEnvelope<JsonElement>

    // ─── 游戏大区 ────────────────────────────────────
    /** 游戏大区列表 */
    @GET("/api/v2/game-zones")
    suspend fun zoneGames(
        @Query("category") category: String? = null,
    ): ApiEnvelope<JsonElement>

    /** 单游戏大区配置 */
    @GET("/api/v2/game-zones/{gameId}")
    suspend fun gameZone(@Path("gameId") gameId: Int): ApiEnvelope<JsonElement>

    /** 多货源报价 */
    @GET("/api/v2/game-market/quotes")
    suspend fun gameMarketQuotes(
        @Query("gameId") gameId: Int,
        @Query("serviceType") serviceType: String,
    ): ApiEnvelope<JsonElement>

    // ─── v2 结构化定价接口 ──

    /** 定价上下限查询 */
    @GET("/api/v2/pricing/limits")
    suspend fun pricingLimits(
        @Query("gameId") gameId: Int,
        @Query("serviceType") serviceType: String,
        /** 服务时长（小时） */
        @Query("hours") hours: Int? = null,
        @Query("rounds") rounds: Int? = null,
        /** 数量 */
        @Query("qty") qty: Double? = null,
        /** 保险槽位数 */
        @Query("insurance_slots") insuranceSlots: Int? = null,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("option") option: String? = null,
    ): ApiEnvelope<JsonElement>

    // ─── 打赏 ────────────────────────────────────
    @POST("orders/{id}/tip")
    suspend fun tipOrder(
        @Path("id") id: Int,
        @Body body: JsonElement,
    ): ApiEnvelope<JsonElement>

    // ─── 打手 ────────────────────────────────────
    @PUT("esportsmen/availability")
    suspend fun toggleAvailable(@Body body: AvailableReq): ApiEnvelope<JsonElement>

    /**
     * PUT with a raw JsonElement body; toggleAvailable uses the typed AvailableReq instead.
     */
    @PUT("esportsmen/me/companion")
    suspend fun updateCompanion(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Runner profile read, returned raw.
     */
    @GET("esportsmen/me")
    suspend fun esportsmanMe(): ApiEnvelope<JsonElement>

    /**
     * Raw-body application; esportsmanMe can read the result back.
     */
    @POST("esportsmen/apply")
    suspend fun applyEsportsman(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Page defaults 1 and 20 are sent when omitted.
     */
    @GET("esportsmen/me/deposit/flows")
    suspend fun runnerDepositFlows(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * GET and saveGameCert's POST share esportsmen/me/certs, and the verb picks the action.
     */
    @GET("esportsmen/me/certs")
    suspend fun myGameCerts(): ApiEnvelope<JsonElement>

    /**
     * POST twin of myGameCerts on the same path.
     */
    @POST("esportsmen/me/certs")
    suspend fun saveGameCert(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * The only deposit call with a typed body, AmountReq.
     */
    @POST("esportsmen/me/deposit/pay")
    suspend fun payDeposit(@Body body: AmountReq): ApiEnvelope<JsonElement>

    /** 用户实名认证 */
    @POST("me/realname")
    suspend fun realnameInit(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /** 用户实名结果查询 */
    @POST("me/realname/query")
    suspend fun realnameQuery(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Bodiless POST.
     */
    @POST("esportsmen/me/deposit/credit")
    suspend fun applyDepositCredit(): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body, unlike the typed payDeposit.
     */
    @POST("esportsmen/me/deposit/refund")
    suspend fun refundDeposit(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Posts to agent/apply even though the method names use the merchant prefix; the same holds
     * for merchantMe, merchantCommissions, merchantBatchStatus and merchantPayDeposit.
     */
    @POST("agent/apply")
    suspend fun merchantApply(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Reads under agent/me.
     */
    @GET("agent/me")
    suspend fun merchantMe(): ApiEnvelope<JsonElement>

    /**
     * Sends page and page_size defaults of 1 and 20.
     */
    @GET("agent/commissions")
    suspend fun merchantCommissions(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Status read with no parameters.
     */
    @GET("agent/batch-status")
    suspend fun merchantBatchStatus(): ApiEnvelope<JsonElement>

    /**
     * Bodiless POST to agent/batch-deposit/pay.
     */
    @POST("agent/batch-deposit/pay")
    suspend fun merchantPayDeposit(): ApiEnvelope<JsonElement>

    /**
     * Unlike the other merchant methods, which use agent/, this one and merchantInvoiceApply
     * target merchant/.
     */
    @GET("merchant/invoices")
    suspend fun merchantInvoices(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Singular merchant/invoice path for the POST, plural invoices for the list.
     */
    @POST("merchant/invoice")
    suspend fun merchantInvoiceApply(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Served under me/, while the related confirm and status calls use booster/cooperation/.
     */
    @GET("me/cooperation-code")
    suspend fun cooperationCode(): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body.
     */
    @POST("booster/cooperation/confirm")
    suspend fun cooperationConfirm(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Parameterless status read.
     */
    @GET("booster/cooperation/status")
    suspend fun cooperationStatus(): ApiEnvelope<JsonElement>

    /**
     * Raw-body verification; cooperationVerifyStatus reads the outcome.
     */
    @POST("booster/cooperation/individual/verify")
    suspend fun cooperationIndividualVerify(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Parameterless status read.
     */
    @GET("booster/cooperation/individual/verify/status")
    suspend fun cooperationVerifyStatus(): ApiEnvelope<JsonElement>

    /**
     * Same paging defaults as recommendClubs.
     */
    @GET("recommend/runners")
    suspend fun recommendRunners(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Page 1 with 20 per page when omitted.
     */
    @GET("recommend/clubs")
    suspend fun recommendClubs(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * The default page_size is 15, not 20. The empty keyword default is still sent, as keyword= in
     * the query string.
     */
    @GET("club/home")
    suspend fun clubHome(
        @Query("keyword") keyword: String = "",
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 15,
    ): ApiEnvelope<JsonElement>

    /**
     * Parameterless read of club/my.
     */
    @GET("club/my")
    suspend fun clubMy(): ApiEnvelope<JsonElement>

    /**
     * Same parameters and defaults as clubBillFlows; only the path differs.
     */
    @GET("club/bill")
    suspend fun clubBill(
        @Query("month") month: String = "",
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Mirrors clubBill's query set.
     */
    @GET("club/bill/flows")
    suspend fun clubBillFlows(
        @Query("month") month: String = "",
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Parameterless wallet read.
     */
    @GET("club/wallet")
    suspend fun clubWallet(): ApiEnvelope<JsonElement>

    /**
     * Page defaults 1 and 20.
     */
    @GET("club/wallet/flows")
    suspend fun clubWalletFlows(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * All three parameters default to empty strings, and all three are sent whether or not the
     * caller sets them.
     */
    @GET("club/income")
    suspend fun clubIncome(
        @Query("date_from") dateFrom: String = "",
        @Query("date_to") dateTo: String = "",
        @Query("month") month: String = "",
    ): ApiEnvelope<JsonElement>

    /**
     * Paged list with defaults 1 and 20.
     */
    @GET("club/withdrawals")
    suspend fun clubWithdrawals(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Parameterless deposit read; clubDepositRecharge posts to its recharge sub-path.
     */
    @GET("club/deposit")
    suspend fun clubDeposit(): ApiEnvelope<JsonElement>

    /**
     * Paged list with defaults 1 and 20.
     */
    @GET("club/deposit/flows")
    suspend fun clubDepositFlows(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * GET club/members; clubAddMember POSTs to the same path. status=-1 and an empty keyword are
     * sent by default.
     */
    @GET("club/members")
    suspend fun clubMembers(
        @Query("status") status: Int = -1,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
        @Query("keyword") keyword: String = "",
    ): ApiEnvelope<JsonElement>

    /**
     * Paged list with defaults 1 and 20.
     */
    @GET("club/runner-orders")
    suspend fun clubRunnerOrders(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * GET club/channel; clubUpdateChannel PUTs to the same path.
     */
    @GET("club/channel")
    suspend fun clubChannel(): ApiEnvelope<JsonElement>

    /**
     * Parameterless read.
     */
    @GET("club/joined")
    suspend fun clubJoined(): ApiEnvelope<JsonElement>

    /**
     * Same defaults as clubHome, including page_size 15.
     */
    @GET("club/club-list")
    suspend fun clubList(
        @Query("keyword") keyword: String = "",
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 15,
    ): ApiEnvelope<JsonElement>

    /**
     * Takes a club id in the path. clubAddNotice posts to club/notices with no id, and
     * clubDeleteNotice's id is a notice id.
     */
    @GET("club/{id}/notices")
    suspend fun clubNotices(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * before_id=0 and limit=20 are sent when omitted.
     */
    @GET("club/{id}/messages")
    suspend fun clubMessages(
        @Path("id") id: Int,
        @Query("before_id") beforeId: Int = 0,
        @Query("limit") limit: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body.
     */
    @POST("club/apply")
    suspend fun clubApply(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Single path segment after club/, keyed by club id.
     */
    @GET("club/{id}")
    suspend fun clubDetail(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Bodiless POST keyed by club id.
     */
    @POST("club/{id}/join")
    suspend fun clubJoin(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Bodiless POST keyed by club id.
     */
    @POST("club/{id}/read")
    suspend fun clubChannelRead(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Same path as clubMessages but POST with a raw body.
     */
    @POST("club/{id}/messages")
    suspend fun clubSendMessage(
        @Path("id") id: Int,
        @Body body: JsonElement,
    ): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body.
     */
    @POST("club/deposit/recharge")
    suspend fun clubDepositRecharge(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * PUT on club/home, the path clubHome reads with GET.
     */
    @PUT("club/home")
    suspend fun clubUpdateHome(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body via PUT.
     */
    @PUT("club/profile")
    suspend fun clubUpdateProfile(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * No club id in the path, unlike clubNotices.
     */
    @POST("club/notices")
    suspend fun clubAddNotice(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * DELETE whose {id} is a notice id.
     */
    @DELETE("club/notices/{id}")
    suspend fun clubDeleteNotice(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * PUT counterpart of clubChannel.
     */
    @PUT("club/channel")
    suspend fun clubUpdateChannel(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * POST counterpart of clubMembers on the same path.
     */
    @POST("club/members")
    suspend fun clubAddMember(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Member id in the path plus a raw body.
     */
    @POST("club/members/{id}/handle")
    suspend fun clubHandleMember(
        @Path("id") id: Int,
        @Body body: JsonElement,
    ): ApiEnvelope<JsonElement>

    /**
     * Same shape as clubHandleMember with a different suffix.
     */
    @POST("club/members/{id}/assess")
    suspend fun clubAssessMember(
        @Path("id") id: Int,
        @Body body: JsonElement,
    ): ApiEnvelope<JsonElement>

    /**
     * Raw body, unlike applyWithdraw's typed WithdrawReq.
     */
    @POST("club/withdraw")
    suspend fun clubWithdraw(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Club id goes in the path and runner id in the query; runner_id=0, before_id=0 and limit=30
     * are sent when omitted.
     */
    @GET("club/{id}/dm-messages")
    suspend fun clubDmMessages(
        @Path("id") id: Int,
        @Query("runner_id") runnerId: Int = 0,
        @Query("before_id") beforeId: Int = 0,
        @Query("limit") limit: Int = 30,
    ): ApiEnvelope<JsonElement>

    /**
     * POST on the path clubDmMessages reads, with a raw body.
     */
    @POST("club/{id}/dm-messages")
    suspend fun clubDmSend(
        @Path("id") id: Int,
        @Body body: JsonElement,
    ): ApiEnvelope<JsonElement>

    /**
     * Raw body on club/{id}/dm-read.
     */
    @POST("club/{id}/dm-read")
    suspend fun clubDmRead(
        @Path("id") id: Int,
        @Body body: JsonElement,
    ): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body.
     */
    @POST("club/top-runner")
    suspend fun clubSetTopRunner(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Scan and confirm both take raw JSON bodies under club-qr/.
     */
    @POST("club-qr/scan")
    suspend fun clubQrScan(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body.
     */
    @POST("club-qr/confirm")
    suspend fun clubQrConfirm(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body.
     */
    @POST("club-qr/code")
    suspend fun clubQrByCode(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Same scan-then-confirm path pair as the club-qr calls, under pc-qr/.
     */
    @POST("pc-qr/scan")
    suspend fun pcQrScan(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body.
     */
    @POST("pc-qr/confirm")
    suspend fun pcQrConfirm(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Unlike login, loginPassword and aliyunLogin, the payload stays raw JSON, so the caller must
     * pull login fields out itself.
     */
    @POST("auth/wechat-app-login")
    suspend fun wechatAppLogin(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Raw JSON result, like wechatAppLogin.
     */
    @POST("auth/douyin-login")
    suspend fun douyinAppLogin(@Body body: JsonElement): ApiEnvelope<JsonElement>

    // 微信 App 绑定
    @GET("account/wechat-app/status")
    suspend fun wechatAppStatus(): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body.
     */
    @POST("account/wechat-app/bind")
    suspend fun wechatAppBind(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Bodiless, whereas douyinUnbind requires a body.
     */
    @POST("account/wechat-app/unbind")
    suspend fun wechatAppUnbind(): ApiEnvelope<JsonElement>

    // 抖音绑定
    @GET("account/douyin/status")
    suspend fun douyinBindStatus(): ApiEnvelope<JsonElement>

    /**
     * Each of the three optional parameters is dropped when null.
     */
    @GET("account/douyin/bind-url")
    suspend fun douyinBindUrl(
        @Query("ret") ret: String? = null,
        @Query("from") from: String? = null,
        @Query("purpose") purpose: String? = null,
    ): ApiEnvelope<JsonElement>

    /**
     * Requires a raw JSON body.
     */
    @POST("account/douyin/unbind")
    suspend fun douyinUnbind(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Parameterless read.
     */
    @GET("home/quick-games")
    suspend fun homeQuickGames(): ApiEnvelope<JsonElement>

    /**
     * Parameterless read.
     */
    @GET("home/hot")
    suspend fun homeHot(): ApiEnvelope<JsonElement>

    /**
     * Same defaults as searchRunners.
     */
    @GET("search/orders")
    suspend fun searchOrders(
        @Query("keyword") keyword: String = "",
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Empty keyword and page 1 of 20 are sent when omitted.
     */
    @GET("search/runners")
    suspend fun searchRunners(
        @Query("keyword") keyword: String = "",
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Parameterless list.
     */
    @GET("activities")
    suspend fun activities(): ApiEnvelope<JsonElement>

    /**
     * Keyed by activity id.
     */
    @GET("activities/{id}")
    suspend fun activityDetail(@Path("id") id: Int): ApiEnvelope<JsonElement>

    // ─── 公益捐赠（独立域名） ────────────────────────────────────
    @GET("https://api.donation.example/v1/donation/projects")
    suspend fun donationProjects(
        @Query("status") status: Int = 1,
        @Query("size") size: Int = 3,
    ): ApiEnvelope<JsonElement>

    /**
     * A full URL in the annotation replaces the base URL's host, so this request and
     * donationProjects go to a different host from every other call.
     */
    @GET("https://api.donation.example/v1/donation/summary")
    suspend fun donationSummary(): ApiEnvelope<JsonElement>

    /**
     * Keyed by id in the path.
     */
    @GET("esportsmen/{id}")
    suspend fun esportsmanDetail(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Paged with defaults 1 and 20.
     */
    @GET("esportsmen/{id}/reviews")
    suspend fun esportsmanReviews(
        @Path("id") id: Int,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Keyed by user id.
     */
    @GET("users/{id}/profile")
    suspend fun userProfile(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Bodiless POST keyed by user id.
     */
    @POST("users/{id}/follow")
    suspend fun followUser(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Paged with defaults 1 and 20.
     */
    @GET("me/following")
    suspend fun myFollowing(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Plural orders/batches, separate from batchCreateOrders' orders/batch.
     */
    @GET("orders/batches")
    suspend fun myBatches(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Parameterless list.
     */
    @GET("groups")
    suspend fun myGroups(): ApiEnvelope<JsonElement>

    /**
     * page_size defaults to 50, the same as groupByOrder.
     */
    @GET("groups/{id}")
    suspend fun group(
        @Path("id") id: Int,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 50,
    ): ApiEnvelope<JsonElement>

    /**
     * Shares MsgReq with sendServiceMessage.
     */
    @POST("groups/{id}/messages")
    suspend fun sendGroupMessage(
        @Path("id") id: Int,
        @Body body: MsgReq,
    ): ApiEnvelope<JsonElement>

    /**
     * Bodiless POST keyed by group id.
     */
    @POST("groups/{id}/read")
    suspend fun readGroup(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * Bodiless POST keyed by session id.
     */
    @POST("service/sessions/{id}/read")
    suspend fun readServiceSession(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * order_id has no default and is always sent.
     */
    @GET("split/ledger")
    suspend fun splitLedger(@Query("order_id") orderId: Int): ApiEnvelope<JsonElement>

    /**
     * Parameterless read.
     */
    @GET("fee-notice")
    suspend fun feeNotice(): ApiEnvelope<JsonElement>

    /**
     * Paged with defaults 1 and 20.
     */
    @GET("me/benefit-cards")
    suspend fun myBenefitCards(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Parameterless read.
     */
    @GET("membership/plans")
    suspend fun membershipPlans(): ApiEnvelope<JsonElement>

    /**
     * Parameterless read.
     */
    @GET("me/memberships")
    suspend fun myMemberships(): ApiEnvelope<JsonElement>

    /**
     * Paged with defaults 1 and 20.
     */
    @GET("me/membership-orders")
    suspend fun myMembershipOrders(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Typed SubscribeReq body.
     */
    @POST("membership/subscribe")
    suspend fun subscribeMembership(@Body body: SubscribeReq): ApiEnvelope<JsonElement>

    /**
     * Paged with defaults 1 and 20.
     */
    @GET("credit/logs")
    suspend fun creditLogs(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * A null status is dropped, so myCoupons() requests me/coupons?page=1&page_size=20.
     */
    @GET("me/coupons")
    suspend fun myCoupons(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
        @Query("status") status: Int? = null,
    ): ApiEnvelope<JsonElement>

    /**
     * Typed SwitchRoleReq body.
     */
    @POST("me/switch-role")
    suspend fun switchRole(@Body body: SwitchRoleReq): ApiEnvelope<JsonElement>

    // ─── 客服 ────────────────────────────────────
    @POST("service/sessions")
    suspend fun serviceSession(): ApiEnvelope<JsonElement>

    /**
     * Parameterless count.
     */
    @GET("service/unread-count")
    suspend fun serviceUnread(): ApiEnvelope<JsonElement>

    /**
     * page_size defaults to 50.
     */
    @GET("service/sessions/{id}/messages")
    suspend fun serviceMessages(
        @Path("id") id: Int,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 50,
    ): ApiEnvelope<JsonElement>

    /**
     * Posts a MsgReq to the same path serviceMessages reads.
     */
    @POST("service/sessions/{id}/messages")
    suspend fun sendServiceMessage(
        @Path("id") id: Int,
        @Body body: MsgReq,
    ): ApiEnvelope<JsonElement>

    /**
     * Parameterless status read.
     */
    @GET("ai/status")
    suspend fun smartServiceStatus(): ApiEnvelope<JsonElement>

    /**
     * Typed ServiceChatReq body.
     */
    @POST("ai/chat")
    suspend fun smartServiceChat(@Body body: ServiceChatReq): ApiEnvelope<JsonElement>

    // ─── 公告 ────────────────────────────────────
    @GET("public/popup-notice")
    suspend fun popupNotice(): ApiEnvelope<JsonElement>

    // ─── 账号安全 / 偏好 ────────────────────────────────────
    @GET("me/minor-mode")
    suspend fun minorMode(): ApiEnvelope<JsonElement>

    /**
     * POST on me/minor-mode with a typed body; minorMode reads the same path with GET.
     */
    @POST("me/minor-mode")
    suspend fun setMinorMode(@Body body: MinorModeReq): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body.
     */
    @POST("me/minor-refund")
    suspend fun submitMinorRefund(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Parameterless list.
     */
    @GET("me/login-devices")
    suspend fun loginDevices(): ApiEnvelope<JsonElement>

    /**
     * DELETE keyed by device id.
     */
    @DELETE("me/login-devices/{id}")
    suspend fun revokeLoginDevice(@Path("id") id: Int): ApiEnvelope<JsonElement>

    /**
     * PUT with a raw body.
     */
    @PUT("me/login-protect")
    suspend fun setLoginProtect(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * PUT counterpart of pushPrefs on the same path.
     */
    @PUT("me/push-prefs")
    suspend fun updatePushPrefs(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Parameterless read.
     */
    @GET("me/push-prefs")
    suspend fun pushPrefs(): ApiEnvelope<JsonElement>

    // ─── 版本 ────────────────────────────────────
    @GET("app/version")
    suspend fun appVersion(
        @Query("version_code") versionCode: Int,
        @Query("platform") platform: String = "android",
        @Query("channel") channel: String = "",
    ): ApiEnvelope<JsonElement>

    // ─── 设置 / 账号资料 ────────────────────────────────────
    @POST("me/password")
    suspend fun changePassword(@Body body: ChangePasswordReq): ApiEnvelope<JsonElement>

    /**
     * GET twin of setPayPassword on the same path.
     */
    @GET("me/pay-password")
    suspend fun payPasswordStatus(): ApiEnvelope<JsonElement>

    /**
     * Typed PayPasswordReq body.
     */
    @POST("me/pay-password")
    suspend fun setPayPassword(@Body body: PayPasswordReq): ApiEnvelope<JsonElement>

    /**
     * Typed ResetPayPasswordReq body.
     */
    @POST("me/pay-password/reset")
    suspend fun resetPayPassword(@Body body: ResetPayPasswordReq): ApiEnvelope<JsonElement>

    /**
     * Bodiless POST.
     */
    @POST("me/pay-password/code")
    suspend fun sendPayPasswordCode(): ApiEnvelope<JsonElement>

    /**
     * Typed PushTokenReq body.
     */
    @POST("me/push-token")
    suspend fun reportPushToken(@Body body: PushTokenReq): ApiEnvelope<JsonElement>

    /**
     * Typed UnbindPushReq body.
     */
    @POST("me/push-token/unbind")
    suspend fun unbindPushToken(@Body body: UnbindPushReq): ApiEnvelope<JsonElement>

    /**
     * Typed PhoneReq body.
     */
    @POST("me/phone/code")
    suspend fun sendPhoneCode(@Body body: PhoneReq): ApiEnvelope<JsonElement>

    /**
     * Typed ChangePhoneReq body.
     */
    @POST("me/phone/change")
    suspend fun changePhone(@Body body: ChangePhoneReq): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body.
     */
    @POST("me/feedback")
    suspend fun submitFeedback(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * One of the few non-login calls with a typed payload, UploadTokenData.
     */
    @POST("upload/token")
    suspend fun uploadToken(@Body body: UploadTokenReq): ApiEnvelope<UploadTokenData>

    /**
     * Typed ClosePayReq body.
     */
    @POST("pay/close")
    suspend fun closePay(@Body body: ClosePayReq): ApiEnvelope<JsonElement>

    /**
     * Runner-side realname call under esportsmen/me/, distinct from realnameInit under me/.
     */
    @POST("esportsmen/me/realname/init")
    suspend fun runnerRealnameInit(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Runner-side twin of realnameQuery.
     */
    @POST("esportsmen/me/realname/query")
    suspend fun runnerRealnameQuery(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * PUT on the runner profile, separate from the user-level me/profile calls.
     */
    @PUT("esportsmen/me/profile")
    suspend fun updateRunnerProfile(@Body body: JsonElement): ApiEnvelope<JsonElement>

    // ─── 账号管理 ────────────────────────────────────
    // 账号注销
    @POST("me/close-account")
    suspend fun closeAccount(): ApiEnvelope<JsonElement>
    // 抖音 code 换取登录信息
    @POST("auth/douyin/exchange")
    suspend fun douyinExchange(@Body body: JsonElement): ApiEnvelope<LoginData>

    // ─── 支付宝绑定 ────────────────────────────────────
    @GET("account/alipay/status")
    suspend fun alipayBindStatus(): ApiEnvelope<JsonElement>

    /**
     * Null ret or from is left out of the query.
     */
    @GET("account/alipay/bind-url")
    suspend fun alipayBindUrl(
        @Query("ret") ret: String? = null,
        @Query("from") from: String? = null,
    ): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body.
     */
    @POST("account/alipay/bind-by-code")
    suspend fun alipayBindByCode(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Raw JSON body.
     */
    @POST("account/alipay/auth-info")
    suspend fun alipayAuthInfo(@Body body: JsonElement): ApiEnvelope<JsonElement>

    /**
     * Douyin counterpart of alipayBindByCode.
     */
    @POST("account/douyin/bind-by-code")
    suspend fun douyinBindByCode(@Body body: JsonElement): ApiEnvelope<JsonElement>

    // ─── 提现 ────────────────────────────────────
    @GET("withdraw/rule")
    suspend fun withdrawRule(): ApiEnvelope<JsonElement>

    /**
     * Paged with defaults 1 and 20.
     */
    @GET("withdraw/list")
    suspend fun withdrawList(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiEnvelope<JsonElement>

    /**
     * Typed WithdrawReq body.
     */
    @POST("withdraw/apply")
    suspend fun applyWithdraw(@Body body: WithdrawReq): ApiEnvelope<JsonElement>

    /**
     * Parameterless read.
     */
    @GET("me/authorizations")
    suspend fun authorizations(): ApiEnvelope<JsonElement>

    /**
     * With from left null, the request carries no query string.
     */
    @GET("auth/douyin/login-url")
    suspend fun douyinLoginUrl(@Query("from") from: String? = null): ApiEnvelope<JsonElement>

}
