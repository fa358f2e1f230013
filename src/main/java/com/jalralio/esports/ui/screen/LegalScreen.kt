/*
 * Renders one of two hard-coded legal documents, the user agreement or the privacy policy, inside
 * a page frame that gets a title and a back action. Each document is a private, read-only
 * top-level LegalDoc value holding a title, a version/date line and an ordered list of sections,
 * and each section holds a heading and its paragraphs. LegalScreen chooses a document by kind and
 * lays out its header, a divider and every section in list order inside a white rounded card. Only
 * the agreement gets a final tappable row, which calls onOpenPrivacy, so the caller decides how
 * the privacy policy opens. The screen keeps no state of its own.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * 《用户协议》/《隐私政策》页 —— 单列分节。
 * 协议页末“查看隐私政策”跳隐私政策。
 */

/* ===================================================== */
/* ★★★ 用户协议 ★★★                                      */
/* ===================================================== */
private val AGREEMENT = LegalDoc(
    docTitle = "《星河竞技用户服务协议》",
    updated = "版本：V1.0 · 更新日期：2026 年 9 月 27 日 · 生效日期：2026 年 9 月 27 日",
    sections = listOf(
        LegalSection("一、总则", listOf(
            "1. 本协议是您（以下简称「用户」）与星河竞技（运营主体：星河网络服务有限公司，以下简称「本平台」）就使用本平台提供的游戏服务、支付托管、纠纷仲裁等服务所订立的协议。请您在使用本平台服务前仔细阅读本协议全部内容。",
            "2. 本平台向您提供的服务包括但不限于：发布与承接游戏代练、陪玩等电竞服务订单，订单撮合与资金托管，钱包充值与提现、余额支付、订单打赏，站内实时聊天通讯，消息推送及账号相关服务；具体功能以本平台实际提供的为准。",
            "3. 您勾选或点击「同意」按钮即视为已充分理解并接受本协议全部条款，本协议即对您产生约束力。",
            "4. 本平台有权根据法律法规及业务发展需要修订本协议，修订后的协议一经公示即视为送达，您继续使用服务即视为接受修订后的协议；协议的变更与通知另见本协议第十条。"
        )),
        LegalSection("二、用户账号", listOf(
            "1. 您须使用本人真实有效的手机号注册账号，并完成实名认证后方可发布订单或接单。",
            "2. 您应妥善保管账号与密码，账号下的全部操作均视为您本人行为，由您承担相应法律责任。",
            "3. 您不得将账号转让、出借或售卖给他人使用，否则本平台有权封禁账号并追究相关责任。",
            "4. 您须年满 18 周岁方可注册并使用本平台服务。本平台不向未成年人提供服务，未成年人不得注册、发布订单、接单，也不得进行任何充值或消费。",
            "5. 若您为未成年人，请在监护人陪同下立即停止使用并注销账号；监护人发现未成年人使用本平台的，可通过客服申请限制或关闭相关账号。",
            "6. 如您使用他人手机号或虚假身份信息注册，本平台有权拒绝提供服务、封禁账号并依法追究责任。"
        )),
        LegalSection("三、订单与游戏服务", listOf(
            "1. 客户发布订单时应如实填写游戏、区服、要求与金额，发布即视为同意支付订单金额。",
            "2. 订单金额由客户与打手自行协商定价，本平台仅提供信息匹配与托管服务，不参与定价。",
            "3. 客户支付后，订单金额由本平台托管，待客户验收通过后按分账规则结算给打手。",
            "4. 打手须为通过本平台审核的实名认证用户，方可在大厅接单或被客户指派。",
            "5. 打手须按照订单要求提供服务，不得使用外挂、脚本、共享账号等违规行为，否则订单金额将原路退回客户，打手账号将被封禁。",
            "6. 订单过程请通过站内聊天沟通并留存记录；绕开本平台私下交易的，本平台不承担担保与赔付责任。"
        )),
        LegalSection("四、资金与结算", listOf(
            "1. 钱包充值：您可通过本平台支持的支付渠道（如支付宝、抖音支付等）为钱包充值，充值金额计入钱包余额；充值前需完成实名认证。",
            "2. 余额支付：下单支付时可直接使用钱包余额抵扣，使用余额支付需校验支付密码。",
            "3. 订单结算：客户支付后款项由本平台托管，客户验收通过后按订单品类规则进行分账结算，结算款项计入打手收益，分账通常于验收通过后 12 小时内执行。",
            "4. 提现：打手可对钱包可用收益申请提现，提现需完成实名认证并绑定有效收款账号，最低提现金额 2 元，经审核通过后原路到账。",
            "5. 订单打赏：订单进行中或完成后，客户可自愿对打手进行打赏。打赏属用户的自主赠与行为，打赏金额全额计入打手收益，本平台不对打赏金额抽成。打赏一经支付，除法定或本协议另有约定情形外不予退还。",
            "6. 钱包余额为您的预付资金，仅可用于本平台内的订单支付、打赏等消费，不可转让、不可直接兑换为现金，或用于本平台以外的用途。",
            "7. 本平台不参与客户与打手之间的定价，亦不对交易结果或收益作任何承诺；您应对自身的充值、消费与收款行为负责。"
        )),
        LegalSection("五、退款与纠纷", listOf(
            "1. 退款规则：订单验收前，客户与打手可协商退款；协商不成，或订单存在未完成、未达标等情形的，客户可发起纠纷申请退款。经本平台核实后，可视情形全额或部分原路退款至付款渠道（或退回钱包余额）。",
            "2. 因打手违规（包括但不限于使用外挂、脚本、共享账号等）导致订单无法正常完成的，订单金额将原路退回客户。",
            "3. 订单打赏款、以及已实际完成并经客户验收的订单，除本平台另有判定外不予退款。",
            "4. 发起纠纷：客户或打手可在订单进行中或验收期内发起纠纷，发起时须填写纠纷原因并补充证据。",
            "5. 处理流程：双方可在纠纷详情页通过留言协商解决，平台客服将在 24 小时内介入。",
            "6. 裁决：本平台将根据双方陈述、聊天记录、完成凭证等进行裁决，裁决结果包括但不限于：全额退款、部分退款、按比例分账等。",
            "7. 裁决结果为最终结果，双方应予遵守。如对裁决结果有异议，可依法主张权利。"
        )),
        LegalSection("六、禁止行为与违约处理", listOf(
            "1. 严禁发布违反法律法规、游戏运营商规则或公序良俗的订单。",
            "2. 严禁使用外挂、脚本、共享账号等违反游戏公平性的方式提供服务。",
            "3. 严禁私下交易、绕开本平台进行结算，否则由此产生的损失及法律责任由用户自行承担。",
            "4. 严禁辱骂、骚扰、威胁其他用户或本平台客服，严禁发布违法、色情、赌博、诈骗等有害信息。",
            "5. 严禁出租、出借、买卖账号，或利用本平台从事洗钱、套现、虚假交易等违法违规活动。",
            "6. 用户违反上述规定的，本平台有权视情节采取警告、删除违规内容、限制功能、冻结资金、封禁账号等措施，并可拒绝提供服务；由此给本平台或第三方造成损失的，用户应依法承担赔偿责任；涉嫌违法犯罪的，本平台将向有关部门报告并配合调查。"
        )),
        LegalSection("七、知识产权", listOf(
            "1. 本平台提供的软件、界面设计、图标、文字、商标及其他相关内容的知识产权，归本平台或相关权利人所有。",
            "2. 未经许可，您不得对上述内容进行复制、修改、传播、反向工程，或用于任何商业用途。",
            "3. 您在平台发布的内容（如订单信息、聊天消息、图片、语音等）应保证拥有合法权利；您在此授予本平台在提供服务和争议处理所必需的范围内使用该等内容的权利。",
            "4. 本平台尊重知识产权，如您认为平台内容侵犯您的合法权益，可通过本协议第十二条的联系方式通知我们。"
        )),
        LegalSection("八、隐私保护", listOf(
            "1. 本平台收集您的手机号、昵称、身份证号、IP 等信息仅用于实名认证、订单匹配与纠纷处理，不会用于其他用途。",
            "2. 您的身份证号等敏感信息采用加密存储，除法律法规要求外不向任何第三方披露。",
            "3. 我们如何处理和保护您的个人信息，详见《星河竞技隐私政策》。"
        )),
        LegalSection("九、免责声明", listOf(
            "1. 因不可抗力（地震、火灾、网络中断等）导致服务中断或数据丢失的，本平台在法律允许范围内不承担责任。",
            "2. 因游戏运营商封号、停服、版本更新等导致订单无法完成的，本平台将协助双方协商解决。",
            "3. 因您未妥善保管账号、密码或验证码导致的损失，由您自行承担。",
            "4. 本平台仅提供信息匹配与资金托管服务，不对客户与打手之间的交易结果作任何形式的保证。"
        )),
        LegalSection("十、协议变更与通知", listOf(
            "1. 本平台有权根据法律法规变化及业务调整修订本协议，修订后的协议将在本页面公示，并以显著方式提示您。",
            "2. 您应定期关注并阅读最新版本的协议；如您不同意修订内容，应停止使用本平台服务。修订生效后您继续使用服务的，视为接受修订后的协议。",
            "3. 本平台可通过站内通知、推送消息、短信、电子邮件或页面公告等方式向您发送协议变更、服务调整、交易提醒等通知，该等通知于发送成功之日视为送达。"
        )),
        LegalSection("十一、法律适用与争议解决", listOf(
            "1. 本协议的订立、效力、解释、履行及争议解决均适用中华人民共和国法律。",
            "2. 因本协议产生的争议，双方应友好协商解决；协商不成的，任一方可向本平台注册地有管辖权的人民法院提起诉讼。"
        )),
        LegalSection("十二、联系方式", listOf(
            "运营主体：星河网络服务有限公司",
            "统一社会信用代码：91000000MA00000000",
            "客服邮箱：support@xinghe.example",
            "联系地址：示例省示例市示例县示例路 1 号",
            "在线客服：7×24 小时"
        ))
    )
)

/* ===================================================== */
/* ★★★ 隐私政策 ★★★                                      */
/* ===================================================== */
private val PRIVACY = LegalDoc(
    docTitle = "《星河竞技隐私政策》",
    updated = "版本：V1.0 · 更新日期：2026 年 9 月 27 日 · 生效日期：2026 年 9 月 27 日",
    sections = listOf(
        LegalSection("一、引言", listOf(
            "1. 本政策由星河网络服务有限公司（以下简称「我们」）制定并发布，适用于星河竞技平台（域名 esports.xinghe.example，含网站、H5 及移动应用，以下简称「本平台」）。",
            "2. 我们深知个人信息对您的重要性，将按照《中华人民共和国个人信息保护法》《中华人民共和国网络安全法》等法律法规的要求，采取安全保护措施保护您的个人信息。",
            "3. 请您在使用本平台服务前仔细阅读并充分理解本政策。您勾选同意或实际使用本平台服务，即表示您已同意本政策。"
        )),
        LegalSection("二、我们收集的个人信息清单（按业务场景）", listOf(
            "1. 注册与登录：手机号码、短信验证码、登录密码（加密存储）；使用一键登录时，由运营商及阿里云号码认证服务核验本机号码。用于创建账号、登录与找回密码。",
            "2. 实名认证：真实姓名、身份证号码；打手入驻时另需上传身份证正反面照片。用于实名认证与合规义务履行，该类信息加密存储。",
            "3. 发布/承接订单：订单内容（游戏、区服、服务类型、要求、金额）、订单状态、订单群聊信息。用于订单撮合、履约与留痕。",
            "4. 支付：订单金额、支付渠道返回的订单号与交易状态、支付密码（加密存储）。用于完成支付与资金托管。",
            "5. 提现与结算：收款账号标识、结算与分账记录、钱包余额与流水、充值提现记录。用于结算、对账与提现到账。",
            "6. 沟通与客服：站内聊天记录（含文字、图片、语音、订单卡片）及与客服的沟通记录。用于订单履约、客服响应与纠纷处理。",
            "7. 消息推送：推送 SDK 生成的设备推送标识（Register ID / 设备标识）、设备型号与系统版本、通知开关状态。用于向您送达订单状态、审核结果、账号安全等通知。",
            "8. 第三方授权：绑定或使用微信、抖音、支付宝等第三方账号时，在您授权范围内获取的账号标识（如 openid）、昵称与头像。用于账号绑定、快捷登录与主页展示。",
            "9. 扫码登录：使用「扫一扫」登录俱乐部管理后台时，需调用相机读取二维码内容，仅用于完成扫码登录。",
            "10. 设备与日志信息：为保障服务安全稳定，我们可能收集设备型号、操作系统、浏览器类型、IP 地址、访问时间与操作日志。"
        )),
        LegalSection("三、我们如何使用信息", listOf(
            "1. 用于账号注册、登录与身份核验，保障账号安全。",
            "2. 用于订单服务、资金托管、结算分账、退款与提现等交易功能实现。",
            "3. 用于客服响应、纠纷仲裁与证据留存。",
            "4. 用于风险控制与安全防护，包括识别异常登录、刷单、欺诈、违规交易等行为。",
            "5. 用于在法律法规允许范围内向您发送与服务相关的通知（如订单状态、审核结果、账号安全提醒）。"
        )),
        LegalSection("四、系统权限清单与对应用途", listOf(
            "为实现下述功能，App 会在您使用对应功能时申请以下系统权限。您可在系统设置中随时关闭，关闭后仅对应功能不可用，不影响其他功能：",
            "1. 网络访问（android.permission.INTERNET）：连接业务接口、加载图片、建立推送与站内聊天（IM）长连接。",
            "2. 网络状态（android.permission.ACCESS_NETWORK_STATE、ACCESS_WIFI_STATE）：判断网络是否可用、区分 Wi-Fi 与移动数据，用于接口请求与推送通道选择。",
            "3. 切换 Wi-Fi 状态（android.permission.CHANGE_WIFI_STATE）：阿里云号码认证（一键登录）用于判断当前是否走移动数据网关，以完成本机号码校验。",
            "4. 读取电话状态（android.permission.READ_PHONE_STATE）：一键登录时识别运营商与 SIM 卡状态，用于本机号码认证。",
            "5. 通知相关（android.permission.POST_NOTIFICATIONS、WAKE_LOCK、VIBRATE、RECEIVE_BOOT_COMPLETED）：接收并提醒订单状态、审核结果等推送消息，包括开机后恢复推送服务。",
            "6. 相机（android.permission.CAMERA）：发单、实名认证、撤单、意见反馈时拍摄照片，以及「扫一扫」登录时读取二维码。",
            "7. 读取图片/相册（android.permission.READ_MEDIA_IMAGES）：发单、实名认证、撤单、意见反馈时从相册选取图片（Android 13 及以上）。",
            "8. 读取外部存储（android.permission.READ_EXTERNAL_STORAGE，仅 Android 12 及以下）：从相册选取本地图片用于上传。",
            "9. 麦克风（android.permission.RECORD_AUDIO）：仅在站内聊天中您按住「说话」录制语音消息时使用，松开即停止录音。",
            "10. 安装应用（android.permission.REQUEST_INSTALL_PACKAGES）：应用内更新时，下载新版本安装包后交由系统安装器安装；需您在应用内弹窗确认后才开始下载，安装环节仍需在系统界面再次确认，不存在静默下载与静默安装。",
            "说明：本平台已在清单中显式移除定位（ACCESS_COARSE_LOCATION、ACCESS_FINE_LOCATION、ACCESS_BACKGROUND_LOCATION）与写入外部存储（WRITE_EXTERNAL_STORAGE）权限，App 未申请通讯录、短信读取、通话记录等与业务无关的权限。"
        )),
        LegalSection("五、信息的共享、转让与对外提供", listOf(
            "1. 我们不会出售您的个人信息。",
            "2. 为完成支付、结算与提现，我们可能向支付宝、抖音支付等第三方支付机构提供必要的订单号、金额与收款标识信息。",
            "3. 为履行法律法规规定的义务（如实名认证、反洗钱、司法协助），我们可能依法向主管部门或司法机关提供必要信息。",
            "4. 在订单履约必需范围内，交易双方可见对方的昵称、头像、信用与订单相关信息；身份证号、手机号等敏感信息不向其他用户展示。",
            "5. 我们仅在实现功能所必需的最小范围内与第三方 SDK 合作方共享信息，并详见下条第三方 SDK 与服务清单及《第三方信息共享清单》。"
        )),
        LegalSection("六、第三方 SDK 与服务清单", listOf(
            "为保障推送触达、账号安全登录与内容分享等能力，本平台接入了以下第三方 SDK / 服务。我们会要求合作方严格遵守法律法规与保密义务，并仅在实现功能所必需的最小范围内共享信息：",
            "1. 极光推送 SDK（深圳市和讯华谷信息技术有限公司，JPush 6.2.1）：用于向您推送订单状态变更、审核结果等通知。可能收集设备标识符（如 IMEI、Android ID、OAID、VAID、AAID）、设备型号与系统版本、网络状态、应用安装列表（用于判断厂商通道）。隐私政策：https://www.jiguang.cn/license/privacy",
            "2. 友盟+ SDK 组（友盟同欣（北京）科技有限公司，UMCommon 9.9.10、ASMS 1.8.7.2、U-Push 6.7.6、U-APM 2.1.0、U-Link 2.0.0、ABTest 1.0.1、U-DID 1.1.0）：U-Push 作为备用推送通道（极光未触达时补发通知，提升送达率）；U-APM 用于捕获崩溃、ANR 与卡顿等性能问题；U-Link 用于从 H5 页面唤起 App 并还原目标页面；ABTest 用于界面与策略的 A/B 实验。可能收集设备标识信息（如 IMEI、MAC、Android ID、IDFA、OpenUDID、GUID、ICCID、SN、OAID、AAID）、设备型号与系统版本、屏幕分辨率、网络状态与应用列表。本平台未申请定位权限，该 SDK 组不采集地理位置信息。隐私政策：https://www.umeng.com/page/policy",
            "3. 阿里云号码认证 SDK（阿里云计算有限公司，号码认证服务 2.14.24）：用于本机号码一键登录与号码校验。会收集网络类型、设备信息（含 IP 地址、设备制造商、设备型号、手机操作系统、SIM 卡信息）与运营商信息。本平台已关闭该 SDK 的位置信息采集能力。隐私政策：https://terms.aliyun.com/legal-agreement/terms/suit_bu1_ali_cloud/suit_bu1_ali_cloud202112211045_86198.html",
            "4. 友盟 U-Share 分享 SDK 及渠道包（友盟同欣（北京）科技有限公司，share-core / share-wx / share-qq / share-sina 7.3.7）及其依赖的微信开放平台 SDK（深圳市腾讯计算机系统有限公司）、QQ 互联 SDK（深圳市腾讯计算机系统有限公司）、新浪微博 SDK（北京微梦创科网络技术有限公司）：用于将打手主页等内容分享到微信/朋友圈、QQ、微博，或进行微信授权登录。可能收集设备标识信息、应用安装列表（用于判断是否安装对应客户端）与分享内容。隐私政策：https://www.umeng.com/page/policy",
            "5. 抖音开放平台 SDK（北京抖音信息服务有限公司，opensdk-china-external / opensdk-common 0.2.0.11）：用于将内容分享至抖音。可能收集设备信息与应用安装状态，用于判断是否已安装抖音并唤起抖音客户端完成分享。隐私政策：https://www.douyin.com/agreement",
            "6. 抖音支付 SDK（北京抖音信息服务有限公司，dy-pay-sdk-tob 1.1.0.9）：用于订单支付与提现收款，由客户端唤起抖音收银台完成支付或授权。可能处理订单号、金额与抖音账号标识。隐私政策：https://www.douyin.com/agreement",
            "7. 支付宝 SDK（支付宝（中国）网络技术有限公司，alipaysdk-android）：用于订单支付、支付宝授权绑定与身份核验。会处理订单与支付信息、必要的身份信息与设备信息。隐私政策：https://render.alipay.com/p/c/k2cx0tg8",
            "8. 七牛云对象存储（上海七牛信息技术有限公司）：用于订单截图、头像、聊天图片等图片的上传与存储（客户端直传）。仅接收您主动上传的图片内容与网络信息。隐私政策：https://www.qiniu.com/privacy-right",
            "9. 应用内版本更新：由本平台自行实现，未接入任何第三方升级 SDK。App 启动或您主动点击「检查更新」时，仅向本平台服务器上报当前版本号、操作系统类型与渠道号，不携带任何设备标识；检测到新版本后由您确认才会下载，安装交由系统安装器处理并需您再次确认。",
            "10. 短信与 OCR 等能力（服务端调用）：短信验证码下发、后台资质识别等能力由本平台服务端调用第三方服务实现，客户端未集成短信 / OCR 相关 SDK，亦不在客户端采集相关信息。",
            "上述 SDK 的收集范围可能随其版本更新而变化，具体以各 SDK 官方隐私政策为准，完整清单另见《第三方信息共享清单》。若您不同意相关内容，可停止使用本平台服务，或通过第十三条联系方式与我们联系。"
        )),
        LegalSection("七、信息的存储与保护", listOf(
            "1. 您的个人信息存储于中华人民共和国境内的服务器。",
            "2. 身份证号、登录密码、支付密码等敏感信息采用加密方式存储，页面展示时进行脱敏处理。",
            "3. 数据传输过程全程采用 HTTPS 加密；对内部人员访问用户数据实行最小权限原则并全程留痕审计。",
            "4. 尽管我们已采取上述措施，仍请您妥善保管账号与密码；如发现账号异常，请立即联系客服。"
        )),
        LegalSection("八、信息保存期限", listOf(
            "1. 我们仅在实现本政策所述目的所必需的期限内保存您的个人信息，法律法规另有规定的除外。",
            "2. 交易与资金相关记录，我们将按法律法规要求自交易完成之日起保存不少于 3 年。",
            "3. 超出保存期限后，我们将对相关信息进行删除或匿名化处理。"
        )),
        LegalSection("九、您的权利", listOf(
            "1. 查询与更正：您可在「我的」页面查看并修改昵称、头像等资料，也可在「设置 - 账号与安全」中修改手机号、登录密码与支付密码。",
            "2. 删除与注销：您可通过在线客服申请删除个人信息，或在「设置 - 注销账号」中申请注销账号，我们将在核验身份后于 15 个工作日内处理。",
            "3. 撤回同意：您可在系统设置中关闭相应权限以撤回授权，也可在第三方平台取消对本平台的授权，或联系客服解除第三方账号绑定。",
            "4. 投诉与举报：如您认为我们侵害了您的个人信息权益，可通过本政策第十三条的联系方式或投诉渠道与我们联系。"
        )),
        LegalSection("十、未成年人保护", listOf(
            "1. 本平台服务仅面向年满 18 周岁的用户，我们不主动收集未成年人的个人信息，也不向未成年人提供服务。",
            "2. 如我们发现在未事先获得可证实的监护人同意的情况下收集了未成年人的个人信息，将尽快予以删除。",
            "3. 监护人如发现未成年人使用本平台，可通过客服渠道申请限制或关闭相关账号，并可通过「未成年人退款通道」申请退回未消费金额。"
        )),
        LegalSection("十一、Cookie 与同类技术", listOf(
            "1. 为保障服务正常运行，App 及本平台应用内页面可能使用 Cookie、本地存储、缓存等同类技术，用于保持登录状态、记录偏好设置与提升加载速度。",
            "2. 我们不会将通过上述技术收集的信息用于本政策未载明的用途。您可通过系统设置清除 App 缓存数据，但清除后可能需要重新登录或重新设置偏好。"
        )),
        LegalSection("十二、政策的更新", listOf(
            "1. 我们可能根据法律法规变化或业务调整更新本政策，更新后的政策将在本页面公示，并同步更新版本号。",
            "2. 若更新涉及您的重要权利变化，我们将通过站内通知等显著方式提示您。您继续使用本平台服务即视为接受更新后的政策。"
        )),
        LegalSection("十三、联系我们", listOf(
            "运营主体：星河网络服务有限公司",
            "统一社会信用代码：91000000MA00000000",
            "客服邮箱：support@xinghe.example（工作日 9:00-21:00 回复）",
            "在线客服：App 内「设置 - 帮助与反馈」，7×24 小时受理",
            "投诉举报渠道：https://gov.xinghe.example/compliance.html#report",
            "联系地址：示例省示例市示例县示例路 1 号",
            "我们将在收到您的反馈后 15 个工作日内予以回复。"
        ))
    )
)

/**
 * Stateless composable whose output depends only on kind, so recomposing with the same kind draws
 * the same text. onOpenPrivacy defaults to an empty lambda, so a caller that leaves it out still
 * gets a tappable privacy row on the agreement page, but tapping it does nothing.
 */
@Composable
fun LegalScreen(
    kind: LegalDocKind,
    onBack: () -> Unit,
    onOpenPrivacy: () -> Unit = {}
) {
    // Only LegalDocKind.Agreement selects AGREEMENT; every other kind value falls through to
    // PRIVACY.
    val doc = if (kind == LegalDocKind.Agreement) AGREEMENT else PRIVACY
    // The short page-bar label uses the same test as doc, so the label and the document always
    // match. It is separate from the full docTitle that is drawn inside the card.
    val pageTitle = if (kind == LegalDocKind.Agreement) "用户协议" else "隐私政策"

    // LuyiPage receives the label and the back handler, and the whole column below is passed in as
    // its content lambda.
    LuyiPage(title = pageTitle, onBack = onBack) {
        // This outer column supplies the horizontal page margin and a 6 dp top gap. These sit
        // outside the card's clip and background, so they show as the page's own background around
        // the card.
        Column(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = LuyiDimen.pageH)
                .padding(top = 6.dp)
        ) {
            // Modifier order matters here. clip comes before background, so the white fill follows
            // the rounded corners. padding comes after background, so the 16 dp inset lies inside
            // the white area. Swapping either pair would give square white corners or put the
            // margin outside the card.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(LuyiDimen.radiusLg))
                    .background(LuyiColor.white).padding(16.dp)
            ) {
                // 顶部标题 + 日期
                Text(text = doc.docTitle, modifier = Modifier.fillMaxWidth(),
                    color = LuyiColor.text, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center)
                // A 6 dp gap separates the centred title from the version/date line.
                Spacer(Modifier.height(6.dp))
                // The version/date string is shown exactly as stored in doc.updated, centred, in a
                // smaller size and the secondary colour so it reads as metadata under the title.
                Text(text = doc.updated, modifier = Modifier.fillMaxWidth(),
                    color = LuyiColor.textSecondary, fontSize = 11.sp,
                    textAlign = TextAlign.Center)
                // A 10 dp gap sits between the date line and the divider that closes the header.
                Spacer(Modifier.height(10.dp))
                // This 0.6 dp rule ends the header. Each section adds its own 16 dp spacer before
                // its heading, so the first heading lands 16 dp below this line rather than
                // directly on it.
                HorizontalDivider(thickness = 0.6.dp, color = LuyiColor.line)

                // 分节
                doc.sections.forEach { s ->
                    Spacer(Modifier.height(16.dp))
                    // Headings are drawn in the primary colour. Their numbering is part of the
                    // stored string and is not generated here, so the order of the sections list
                    // is exactly the order shown.
                    Text(text = s.title, color = LuyiColor.primary, fontSize = 15.sp,
                        fontWeight = FontWeight.Bold)
                    // An 8 dp gap separates each heading from its first paragraph.
                    Spacer(Modifier.height(8.dp))
                    // Each paragraph is its own full-width Text with an 8 dp left indent, a 7 dp
                    // bottom gap and a 22 sp line height for long wrapped lines. Numbering lives
                    // inside the strings, so unnumbered lines, such as the contact entries, render
                    // the same way. A section with an empty paras list shows only its heading.
                    s.paras.forEach { p ->
                        Text(text = p,
                            modifier = Modifier.fillMaxWidth()
                                .padding(start = 8.dp, bottom = 7.dp),
                            color = LuyiColor.text2, fontSize = 13.sp,
                            lineHeight = 22.sp)
                    }
                }

                // 用户协议页：末尾提示参见隐私政策
                if (kind == LegalDocKind.Agreement) {
                    // The closing block mirrors the header layout: a 10 dp gap, then the same
                    // rule, then 6 dp before the link row.
                    Spacer(Modifier.height(10.dp))
                    // This uses the same thickness and colour as the header divider, so the two
                    // separators match.
                    HorizontalDivider(thickness = 0.6.dp, color = LuyiColor.line)
                    // This 6 dp gap sits above the row's own 10 dp vertical padding, giving 16 dp
                    // from the rule to the link text.
                    Spacer(Modifier.height(6.dp))
                    // The whole row is the tap target. clip comes before clickable, so the press
                    // indication follows the LuyiDimen.radius corners. The vertical padding is
                    // applied after clickable, so it lies inside the tappable area and enlarges it
                    // by 10 dp above and below the text.
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(LuyiDimen.radius))
                            .clickable(onClick = onOpenPrivacy)
                            .padding(vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the text all the width left over after the icon, which
                        // pushes the arrow to the row's far edge.
                        Text(text = "查看《星河竞技隐私政策》", modifier = Modifier.weight(1f),
                            color = LuyiColor.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        // contentDescription is null because the text beside the icon already
                        // states the action. The auto-mirrored arrow flips direction in
                        // right-to-left layouts, and the modifier sets only its height.
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null,
                            tint = LuyiColor.primary, modifier = Modifier.height(18.dp))
                    }
                }
            }
            // BottomSpacer is placed after the card but inside the padded outer column, so
            // whatever space it adds falls below the white card, not inside it.
            BottomSpacer()
        }
    }
}
