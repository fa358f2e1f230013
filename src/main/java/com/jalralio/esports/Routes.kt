/*
 * Holds the app's navigation route strings. Each pattern with braces is a template whose
 * placeholders are filled from the concrete path, and the paired function builds that path from
 * typed arguments, so a builder must keep its template's segment order and query keys. The root
 * composable in MainActivity navigates with the literal strings "shell", "login" and "ad-push"
 * instead of these constants, so renaming SHELL, LOGIN or AD_PUSH means changing those literals
 * too.
 */
package com.jalralio.esports

import android.net.Uri

/** 导航路由 */
object Routes {
    const val SHELL = "shell"
    const val LOGIN = "login"

    // ── 下单与接单
    const val SERVICE_CHAT = "service"                         // 客服会话
    const val SMART_SERVICE = "smart-service"                  // 智能客服
    const val CONFIRM = "confirm"                              // 确认下单
    /**
     * The gameId, runnerId and type values are query parameters, not path segments.
     */
    const val PUBLISH = "publish?gameId={gameId}&runnerId={runnerId}&type={type}" // 发布需求
    /**
     * Always writes all three keys, with runnerId and type falling back to 0; for example,
     * publish(5) gives "publish?gameId=5&runnerId=0&type=0".
     */
    fun publish(gameId: Int, runnerId: Int = 0, type: Int = 0) = "publish?gameId=$gameId&runnerId=$runnerId&type=$type"
    const val RUNNER_PROFILE = "runner/profile"                // 陪玩申请/资料
    const val DEPOSIT = "runner/deposit"                       // 接单押金

    // ── 接单端工作台
    const val RUNNER_WORKBENCH = "runner/workbench"
    /**
     * A separate pattern from RUNNER_WORKBENCH, so the bare route and the tabbed route each need
     * their own destination.
     */
    const val RUNNER_WORKBENCH_TAB = "runner/workbench/{tab}"
    /**
     * The tab is inserted unencoded, so it must be a single plain segment with no "/" or "?".
     */
    fun runnerWorkbench(tab: String) = "runner/workbench/$tab"

    // 订单详情
    const val ORDER_DETAIL = "order/{id}"
    /**
     * An Int id needs no encoding, so the id is inserted directly; orderDetail(42) gives
     * "order/42".
     */
    fun orderDetail(id: Int) = "order/$id"

    // ── 会员模式与帮助中心
    const val HELP = "help"
    const val HELP_FEE = "help/fee"                            // 手续费说明
    const val MEMBER = "member"                                // 会员落地页
    const val CREDIT = "credit"                                // 信用分
    const val MEMBER_PUBLISH = "member/publish"                // 发布单笔交易
    const val MEMBER_ACCEPT = "member/accept"                  // 接单会员
    const val MEMBER_ORDERS = "member/orders"                  // 订单
    const val MEMBER_RULES = "member/rules"                    // 会员规则

    // ── 我的资料 / 认证
    const val SETTINGS = "settings"                            // 设置中心
    const val PROFILE_EDIT = "profile-edit"                    // 编辑个人资料
    const val REALNAME = "realname"                            // 实名认证
    const val QUALIFICATIONS = "qualifications"                // 资质证书

    // ── 论坛详情
    const val BOARD_DETAIL = "board/{id}"
    fun boardDetail(id: Int) = "board/$id"

    // ── 钱包
    const val WALLET = "wallet"
    const val RECHARGE = "recharge"
    const val WITHDRAW = "withdraw"
    const val WITHDRAW_RECORDS = "withdraw/records"
    const val BILL = "bill"
    const val COUPONS = "coupons"
    const val WALLET_AGREEMENT = "wallet-agreement"            // 钱包协议

    // ── 支付与支付密码
    const val PAY_SETTINGS = "pay-settings"                    // 收款设置
    const val PAY = "pay/{orderId}"                            // 支付
    /**
     * Builds the concrete payment path; pay(7) gives "pay/7", which fills the {orderId}
     * placeholder in PAY.
     */
    fun pay(orderId: Int) = "pay/$orderId"
    const val PAY_PASSWORD = "pay-password"                    // 验证/设置支付密码

    // ── 服务大厅 / 我的服务
    const val SERVICE_HUB = "service-hub"                      // 服务大厅
    const val INTERACTION = "interaction"                      // 互动中心
    const val CLUB_QR_LOGIN = "club/qr-login"                  // 战队二维码登录
    const val CLUB_WORKBENCH = "club/workbench"                // 俱乐部工作台
    const val PC_QR_LOGIN = "pc/qr-login?ticket={ticket}"     // 扫码登录 PC 确认
    /**
     * Uri.encode escapes reserved characters, so the ticket stays a single query value; a ticket
     * "a&b" becomes "a%26b" instead of splitting into a second parameter.
     */
    fun pcQrLogin(ticket: String) = "pc/qr-login?ticket=${Uri.encode(ticket)}"
    const val NOTIFICATION_CENTER = "notifications"            // 通知中心
    const val MESSAGES = "messages"                            // 消息
    const val MERCHANT = "merchant"                            // 商家
    const val WELFARE = "welfare"    // 福利中心
    const val MY_DATA = "my-data"    // 我的数据

    const val VIP_SERVICE = "vip-service"  // VIP专属服务
    const val BENEFIT_CARDS = "benefit-cards"  // 特权卡

    const val FOLLOWING = "following"                          // 我的关注
    const val SEARCH = "search"                                // 全局搜索

    // ── 信息管理 / 开源 / 设置子页
    const val PERSONAL_INFO_LIST = "personal-info-list"        // 个人信息收集清单
    const val PERSONAL_INFO_MANAGE = "personal-info-manage"    // 个人信息管理
    const val THIRD_PARTY_SHARE = "third-party-share"          // 第三方信息共享
    const val TRADE_GUIDE = "trade-guide"                      // 交易指引
    const val PRIVACY_BRIEF = "privacy-brief"                  // 隐私保护摘要
    const val AD_PUSH = "ad-push"                              // 个性化推荐/广告推送
    const val APP_PERMISSIONS = "app-permissions"              // 应用权限管理
    const val ACCOUNT_SECURITY = "account-security"           // 账号安全
    const val CACHE_CLEAN = "cache-clean"                      // 缓存清理
    const val MINOR_PROTECTION = "minor-protection"            // 未成年人保护
    const val OPEN_SOURCE = "open-source"                      // 开源鸣谢
    const val PRIVACY = "legal/privacy"                        // 应用隐私说明
    const val AGREEMENT = "legal/agreement"                    // 用户注册协议

    // ── IM 消息中心
    const val IM_CONVERSATIONS = "im"                          // 会话列表
    /**
     * Only title is a query value; convNo is a path segment.
     */
    const val IM_CHAT = "im/{convNo}?title={title}"            // 单聊
    /**
     * Only the title is encoded: imChat("c1", "A B") gives "im/c1?title=A%20B", so convNo itself
     * must be a plain segment without "/" or "?".
     */
    fun imChat(convNo: String, title: String) = "im/$convNo?title=${Uri.encode(title)}"
    const val IM_OPEN_ORDER = "im/open/order/{orderId}"        // 订单沟通
    const val IM_OPEN_CLUB = "im/open/club/{clubId}"           // 战队沟通
    /**
     * The fixed "open/order" and "open/club" segments keep these two routes apart even though both
     * take an Int.
     */
    fun imOrderChat(orderId: Int) = "im/open/order/$orderId"
    fun imClubChat(clubId: Int) = "im/open/club/$clubId"

    // ── 游戏中心 / 战队 / 推荐 / 活动
    const val GAME_LIST = "games"                              // 游戏列表
    const val GAME_ZONE = "game-zone/{gameId}?runnerId={runnerId}&mode={mode}"
    /**
     * Like publish, this writes every query key and defaults the optional ones to 0; gameZone(3)
     * gives "game-zone/3?runnerId=0&mode=0".
     */
    fun gameZone(gameId: Int, runnerId: Int = 0, mode: Int = 0) = "game-zone/$gameId?runnerId=$runnerId&mode=$mode"
    const val GAME_CERT = "runner/certs"                       // 游戏凭证
    const val CLUB_HOME = "club"                               // 战队
    /**
     * CLUB_DETAIL, CLUB_CHANNEL and CLUB_DM have no builder here, so callers must assemble paths
     * such as "club/4/dm/9" in the same segment order.
     */
    const val CLUB_DETAIL = "club/{id}"
    const val CLUB_CHANNEL = "club/{id}/channel"               // 战队频道
    const val CLUB_DM = "club/{id}/dm/{runnerId}"              // 战队私信
    const val RECOMMEND_RUNNERS = "recommend/runners"          // 推荐陪玩
    const val RECOMMEND_CLUBS = "recommend/clubs"              // 推荐战队
    const val ACTIVITY_LIST = "activities"                     // 活动页
    const val ACTIVITY_DETAIL = "activity/{id}"                // 活动详情
    /**
     * Builds the concrete path for ACTIVITY_DETAIL; activityDetail(2) gives "activity/2".
     */
    fun activityDetail(id: Int) = "activity/$id"
    const val PROFILE_HOME = "profile/{id}"                    // 个人主页
    fun profileHome(id: Int) = "profile/$id"

    // ── 选手 / 争议 / 评价
    const val ESPORTSMAN = "esportsman/{id}"                   // 电竞选手
    fun esportsman(id: Int) = "esportsman/$id"
    const val DISPUTE = "dispute/{disputeId}"                  // 订单争议
    /**
     * The parameter is named id, but the value fills the {disputeId} placeholder in DISPUTE.
     */
    fun dispute(id: Int) = "dispute/$id"
    const val REVIEW = "review/{orderId}"                      // 评价
    /**
     * The argument fills the {orderId} placeholder in REVIEW; review(8) gives "review/8".
     */
    fun review(orderId: Int) = "review/$orderId"
}
