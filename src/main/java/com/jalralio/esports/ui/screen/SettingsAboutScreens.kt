/*
 * Renders a set of settings and about screens that each show fixed text inside one rounded white
 * card. Every public screen function passes a title, the back callback and an ordered list of
 * DocBlock entries to the private StaticDocPage, which draws the blocks in list order: an optional
 * heading, then each paragraph. Two screens, the privacy brief and personal info management, also
 * pass a footerAction pair made of a label and a callback; that pair adds a tappable row below a
 * divider. The other screens leave footerAction null, so no footer is drawn. The code keeps no
 * state: all text is constant literals, and the only interaction is calling the caller's onBack or
 * footer callback, which the screens pass as named arguments in any order.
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

// ---------------- 通用静态文档页 ----------------

/**
 * 白色卡片中按段落展示静态文档；[footerAction] 非空时在底部显示一条可点击的操作行。
 */
@Composable
private fun StaticDocPage(
    title: String,
    onBack: () -> Unit,
    sections: List<DocBlock>,
    footerAction: Pair<String, () -> Unit>? = null,
) {
    // The title and onBack go straight to LuyiPage, and everything below is its content lambda, so
    // StaticDocPage adds no back or navigation handling of its own.
    LuyiPage(title, onBack) {
        // The outer column applies the page's horizontal inset from LuyiDimen.pageH and a 6dp top
        // gap. It holds the card and the trailing BottomSpacer as siblings, so the spacer sits
        // outside the white card rather than stretching it.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = LuyiDimen.pageH)
                .padding(top = 6.dp)
        ) {
            // Modifier order matters here. clip comes before background so the white fill takes
            // the radiusLg rounded corners. padding comes last so the 16dp inset falls inside the
            // white area; moving padding ahead of background would leave a 16dp band outside the
            // card in the page colour instead.
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(LuyiDimen.radiusLg))
                    .background(LuyiColor.White)
                    .padding(16.dp)
            ) {
                // index is used only to place the 14dp gap between blocks, never before the first
                // one, so three blocks get two spacers, before index 1 and index 2. An empty
                // sections list still draws the card with just its 16dp padding, plus the footer
                // if one is given.
                sections.forEachIndexed { index, block ->
                    if (index > 0) {
                        Spacer(Modifier.height(14.dp))
                    }
                    // heading is nullable. A null heading skips both the title text and its 8dp
                    // spacer, so that block's paragraphs start right after the 14dp inter-block
                    // gap. Every screen shown here passes a non-null heading.
                    block.heading?.let { heading ->
                        Text(
                            heading,
                            color = LuyiColor.Primary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // The 8dp gap belongs to the heading, so it only appears when a heading is
                        // drawn and always sits between the heading and the block's first
                        // paragraph.
                        Spacer(Modifier.height(8.dp))
                    }
                    // Each paragraph becomes its own Text, in the order given by block.paras.
                    // Leading bullets and numbering come from the string literals themselves and
                    // are not added here. An empty paras list leaves only the heading for that
                    // block.
                    for (para in block.paras) {
                        // fillMaxWidth makes long paragraphs wrap at the full card width. The 22sp
                        // line height on 13sp text spaces wrapped lines more loosely. The 7dp
                        // bottom padding also applies to the last paragraph of a block, so the
                        // visible gap between blocks is 7 + 14 = 21dp, and the gap before a next
                        // heading adds nothing more.
                        Text(
                            para,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 7.dp),
                            color = LuyiColor.Text2,
                            fontSize = 13.sp,
                            lineHeight = 22.sp,
                        )
                    }
                }
                // first is the label and second the callback. The footer adds 4dp, the divider,
                // then 6dp; together with the last paragraph's 7dp bottom padding, the divider
                // sits about 11dp below the final line of text.
                footerAction?.let { action ->
                    Spacer(Modifier.height(4.dp))
                    // The thin 0.6dp divider in LuyiColor.Line visually separates the footer
                    // action from the document body without adding a heading.
                    HorizontalDivider(thickness = 0.6.dp, color = LuyiColor.Line)
                    // This 6dp gap plus the row's 10dp top padding puts the label 16dp below the
                    // divider, matching the card's 16dp inner padding.
                    Spacer(Modifier.height(6.dp))
                    // clip comes before clickable so the press ripple stays inside the
                    // LuyiDimen.radius rounded shape. padding comes after clickable so the 10dp
                    // top and bottom padding is part of the touch target. The whole row, not just
                    // the label, calls action.second.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(LuyiDimen.radius))
                            .clickable { action.second() }
                            .padding(vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the label all the width the arrow does not use, which
                        // pushes the arrow to the trailing edge. A long label wraps within that
                        // space instead of shoving the icon off the row.
                        Text(
                            action.first,
                            modifier = Modifier.weight(1f),
                            color = LuyiColor.Primary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // contentDescription is null because the label already carries the meaning
                        // and the arrow is only a visual cue. The AutoMirrored icon flips in
                        // right-to-left layouts. Only its height is set, to 18dp, to keep it close
                        // to the text size.
                        Icon(
                            Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            contentDescription = null,
                            modifier = Modifier.height(18.dp),
                            tint = LuyiColor.Primary,
                        )
                    }
                }
            }
            // BottomSpacer sits after the card inside the outer column, so any space it adds lies
            // below the card in the page background and not inside the white area.
            BottomSpacer()
        }
    }
}

// ---------------- 资质证照 ----------------

@Composable
fun QualificationsScreen(onBack: () -> Unit) = StaticDocPage(
    title = "资质证照",
    sections = listOf(
        DocBlock("运营主体", listOf(
            "企业名称：示例运营主体",
            "联系地址：示例地址 1 号",
            "客服邮箱：service@mail.example",
        )),
        DocBlock("公示内容", listOf(
            "营业执照：主体依法登记并持续经营，登记信息以市场监督管理部门公示为准。",
            "增值电信业务经营许可 / ICP 备案：以工业和信息化部及通信管理部门公示信息为准。",
            "网络文化经营 / 相关经营资质：按业务范围依法办理并在有效期内。",
            "如需核验上述证照影印件，可通过在线客服或客服邮箱联系我们索取。",
        )),
    ),
    onBack = onBack,
)

// ---------------- 隐私政策简明版 ----------------

@Composable
fun PrivacyBriefScreen(onBack: () -> Unit, onOpenFull: () -> Unit) = StaticDocPage(
    title = "隐私政策简明版",
    sections = listOf(
        DocBlock("我们收集什么", listOf(
            "• 账号信息：手机号、验证码、登录密码（加密存储）、昵称、头像。",
            "• 实名信息：真实姓名、身份证号（加密存储），仅用于实名认证与合规履约。",
            "• 交易信息：订单内容、支付与结算记录、钱包余额与流水、充值提现记录。",
            "• 沟通信息：站内聊天记录，用于订单履约与纠纷处理。",
            "• 设备与日志：设备型号、系统版本、IP 地址与操作日志，用于安全风控。",
        )),
        DocBlock("我们如何使用", listOf(
            "• 完成账号注册登录、身份核验；完成订单服务、资金托管与结算。",
            "• 提供客服与纠纷仲裁、风险识别与安全防护。",
            "• 在法律法规允许范围内发送服务通知。",
        )),
        DocBlock("我们如何保护", listOf(
            "• 身份证号、密码等敏感信息加密存储，展示时脱敏。",
            "• 数据传输全程 HTTPS；内部访问最小权限并留痕审计。",
            "• 不向第三方出售你的个人信息。",
        )),
        DocBlock("你的权利", listOf(
            "• 你可随时查询、更正个人资料；可通过客服申请删除个人信息或注销账号。",
            "• 可在第三方平台取消授权，或联系客服解除绑定。",
        )),
    ),
    footerAction = "查看《鹿奕电竞隐私政策》完整版" to onOpenFull,
    onBack = onBack,
)

// ---------------- 应用权限 ----------------

@Composable
fun AppPermissionsScreen(onBack: () -> Unit) = StaticDocPage(
    title = "应用权限",
    sections = listOf(
        DocBlock("权限说明", listOf(
            "网络与状态（INTERNET / ACCESS_NETWORK_STATE / ACCESS_WIFI_STATE / CHANGE_WIFI_STATE）：访问接口、加载图片、消息推送；CHANGE_WIFI_STATE 供号码认证 SDK 判断当前是否走移动数据网关以完成一键登录。",
            "读取电话状态（READ_PHONE_STATE）：阿里云号码认证一键登录所需的运营商与 SIM 状态识别。",
            "通知与保活（POST_NOTIFICATIONS / WAKE_LOCK / VIBRATE / RECEIVE_BOOT_COMPLETED）：订单状态、审核结果等消息推送与提醒。",
            "相机与图片（CAMERA / READ_MEDIA_IMAGES）：发单、实名认证、撤单与反馈时拍摄或选取图片，以及「扫一扫」登录时读取二维码。",
            "存储读取（READ_EXTERNAL_STORAGE，仅 Android 12 及以下）：选取本地图片用于上传。",
            "麦克风（RECORD_AUDIO）：仅在站内聊天中按住「说话」录制语音消息时使用，松开即停止录音。",
            "应用列表查询（QUERY_ALL_PACKAGES）：极光推送 SDK 用于识别手机上已安装的厂商推送服务（华为 / 小米 / OPPO / vivo 等），以选择正确的推送通道、提升消息送达率。仅读取应用包名，不读取应用内的任何数据。",
            "应用内更新（REQUEST_INSTALL_PACKAGES）：用于下载并安装 App 新版本。每次更新都会先在应用内弹窗说明版本与更新内容，点击确认后才开始下载；安装环节交由系统安装器处理并需您再次确认，不存在静默下载与静默安装。",
        )),
        DocBlock("如何管理", listOf(
            "你可在系统「设置 - 应用 - 鹿奕电竞 - 权限」中随时关闭上述权限；关闭后对应功能可能无法使用，但不影响其他功能的正常使用。",
            "本平台不会申请与业务无关的定位、通讯录、短信读取等权限。",
        )),
    ),
    onBack = onBack,
)

// ---------------- 个人信息收集清单 ----------------

@Composable
fun PersonalInfoListScreen(onBack: () -> Unit) = StaticDocPage(
    title = "个人信息收集清单",
    sections = listOf(
        DocBlock("账号与登录", listOf(
            "手机号、短信验证码：用于注册、登录、找回密码与账号安全。",
            "登录密码、支付密码（加密存储）：用于身份校验与资金操作验证。",
            "昵称、头像：用于账号展示。",
        )),
        DocBlock("实名与交易", listOf(
            "真实姓名、身份证号：用于实名认证与合规义务履行（加密存储）。",
            "订单信息、支付与结算记录、钱包余额与流水、充值提现记录：用于交易履约、结算与对账。",
        )),
        DocBlock("沟通与安全", listOf(
            "站内聊天记录：用于订单履约、客服响应与纠纷处理。",
            "设备型号、系统版本、IP 地址、操作日志：用于安全风控与异常行为识别。",
            "第三方授权标识（如抖音 openid）：在你授权后用于账号绑定与主页展示。",
        )),
    ),
    onBack = onBack,
)

// ---------------- 第三方信息共享清单 ----------------

@Composable
fun ThirdPartyShareScreen(onBack: () -> Unit) = StaticDocPage(
    title = "第三方信息共享清单",
    sections = listOf(
        DocBlock("共享说明", listOf(
            "本清单依据当前线上安装包实际集成的第三方 SDK 逐项核对整理，仅列出确有集成的 SDK 与服务，与《鹿奕电竞隐私政策》第六条内容一致；为保障推送触达、账号安全登录与内容分享，本平台接入以下第三方 SDK / 服务。我们仅在实现功能所必需的最小范围内共享信息，并要求合作方遵守法律法规与保密义务。",
        )),
        DocBlock("1. 极光推送 SDK（JPush）", listOf(
            "提供方：深圳市和讯华谷信息技术有限公司",
            "版本：JPush 6.2.1、JCore 5.5.7",
            "使用范围：主推送通道，向你推送订单状态变更、审核结果等通知，并承载通知点击后的页面跳转",
            "可能收集：设备标识符（IMEI、Android ID、OAID、VAID、AAID）、设备型号与系统版本、网络状态、应用安装列表（用于识别已安装的厂商推送服务并选择推送通道）",
            "官方文档：https://www.jiguang.cn/license/privacy",
        )),
        DocBlock("2. 阿里云号码认证 SDK（号码认证服务）", listOf(
            "提供方：阿里云计算有限公司",
            "版本：号码认证服务 2.14.24",
            "使用范围：本机号码一键登录与号码校验（经运营商网关获取本机号码，免短信验证码）",
            "可能收集：网络类型、设备信息（含 IP 地址、设备制造商、设备型号、手机操作系统、SIM 卡信息）、运营商信息",
            "本平台已关闭该 SDK 的位置信息采集能力",
            "官方文档：https://terms.aliyun.com/legal-agreement/terms/suit_bu1_ali_cloud/suit_bu1_ali_cloud202112211045_86198.html",
        )),
        DocBlock("3. 友盟+ U-Push 推送 SDK", listOf(
            "提供方：友盟同欣（北京）科技有限公司",
            "版本：U-Push 6.7.6、UMCommon 9.9.10、ASMS 1.8.7.2、U-DID 1.1.0",
            "使用范围：备用推送通道（极光未触达时补发通知，提升消息送达率）",
            "可能收集：设备标识信息（IMEI、MAC、Android ID、IDFA、OpenUDID、GUID、ICCID、SN、OAID、AAID）、设备型号与系统版本、屏幕分辨率、网络状态、应用列表",
            "关于 ASMS：ASMS 是 U-Push 运行时必需的设备信息基础模块，用于设备标识采集与推送通道调度，不单独提供业务功能，随 U-Push 一并初始化",
            "本平台未申请定位权限，该 SDK 不采集地理位置信息",
            "官方文档：https://www.umeng.com/page/policy",
        )),
        DocBlock("4. 友盟+ 扩展组件 SDK（U-APM / U-Link / ABTest）", listOf(
            "提供方：友盟同欣（北京）科技有限公司",
            "版本：U-APM 2.1.0、U-Link 2.0.0、ABTest 1.0.1",
            "使用范围：U-APM 用于应用性能监控（崩溃 / ANR / 卡顿）以提升稳定性；U-Link 用于从 H5 页面唤起 App 并还原目标页面；ABTest 用于界面与策略的 A/B 实验",
            "可能收集：设备标识信息、设备型号与系统版本、应用版本号、网络状态、崩溃与运行日志",
            "官方文档：https://www.umeng.com/page/policy",
        )),
        DocBlock("5. 阿里云通信通道组件（随 U-Push 依赖引入）", listOf(
            "提供方：阿里云计算有限公司（由友盟+ U-Push 依赖自动引入，非本平台单独集成）",
            "版本：ACCS 3.4.3、Agoo NetworkSDK 3.5.8.11、Tnet 3.1.14.10.2、HttpDNS 1.3.2.3.1、Beacon 1.0.5",
            "使用范围：承载推送长连接通道、域名解析加速与推送链路统计，提升弱网环境下的消息到达率；本平台未直接调用上述组件，也不向其传入业务数据",
            "可能收集：设备标识信息、网络状态、IP 地址",
            "官方文档：https://www.umeng.com/page/policy",
        )),
        DocBlock("6. 友盟 U-Share 分享 SDK 及渠道包", listOf(
            "提供方：友盟同欣（北京）科技有限公司",
            "版本：share-core 7.3.7、share-wx 7.3.7、share-qq 7.3.7、share-sina 7.3.7",
            "使用范围：承载将打手主页、俱乐部等内容分享到微信 / 朋友圈、QQ、微博，以及微信授权登录",
            "可能收集：设备标识信息、应用安装列表（用于判断是否安装对应客户端）、分享内容",
            "说明：share-* 渠道包自身不含官方 SDK，实际分享由下方微信、QQ、微博官方 SDK 完成",
            "官方文档：https://www.umeng.com/page/policy",
        )),
        DocBlock("7. 微信开放平台 SDK", listOf(
            "提供方：深圳市腾讯计算机系统有限公司",
            "版本：wechat-sdk-android 6.8.40",
            "使用范围：微信分享、微信授权登录（发送分享请求与获取授权 code）",
            "可能收集：设备标识信息、微信客户端安装状态、分享内容与授权返回的账号标识",
            "官方文档：https://privacy.qq.com/policy/tencent-privacypolicy",
        )),
        DocBlock("8. QQ 互联 SDK", listOf(
            "提供方：深圳市腾讯计算机系统有限公司",
            "版本：qqopensdk 3.53.0",
            "使用范围：将内容分享到 QQ / QQ 空间",
            "可能收集：设备标识信息、QQ 客户端安装状态与分享内容",
            "官方文档：https://privacy.qq.com/policy/tencent-privacypolicy",
        )),
        DocBlock("9. 新浪微博 SDK", listOf(
            "提供方：北京微梦创科网络技术有限公司",
            "版本：sinaweibosdk core 13.10.8",
            "使用范围：将内容分享到新浪微博（未安装微博客户端时自动降级为网页版）",
            "可能收集：设备标识信息、微博客户端安装状态与分享内容",
            "官方文档：https://weibo.com/signup/v5/privacy",
        )),
        DocBlock("10. 抖音开放平台 SDK（OpenSDK）", listOf(
            "提供方：北京抖音信息服务有限公司",
            "版本：opensdk-china-external 0.2.0.11、opensdk-common 0.2.0.11",
            "使用范围：将内容（图片 / 海报）分享至抖音，以及抖音账号授权绑定",
            "可能收集：设备信息、抖音客户端安装状态、分享内容与授权返回的账号标识（如 openid）",
            "官方文档：https://www.douyin.com/agreement",
        )),
        DocBlock("11. 抖音支付 SDK", listOf(
            "提供方：北京抖音信息服务有限公司",
            "版本：dy-pay-sdk-tob 1.1.0.9",
            "使用范围：订单支付与提现收款，由客户端唤起抖音收银台完成支付或授权",
            "可能收集：订单号、金额、抖音账号标识与设备信息",
            "官方文档：https://www.douyin.com/agreement",
        )),
        DocBlock("12. 支付宝 SDK", listOf(
            "提供方：支付宝（中国）网络技术有限公司",
            "版本：alipaysdk-android（官方 Maven Central 版本）",
            "使用范围：订单支付、提现收款、支付宝授权绑定与身份核验",
            "可能收集：订单与支付信息、必要的身份信息与设备信息",
            "说明：本平台已集成支付宝官方客户端 SDK，仅在发起支付 / 授权时按其规则处理必要信息，不读取本机通讯录、短信等内容",
            "官方文档：https://render.alipay.com/p/c/k2cx0tg8",
        )),
        DocBlock("13. 七牛云对象存储（服务）", listOf(
            "提供方：上海七牛信息技术有限公司",
            "使用范围：订单截图、头像、聊天图片等图片的上传与存储（客户端直传）",
            "可能收集：你主动上传的图片内容与网络信息",
            "说明：本平台通过服务端下发的直传凭证完成上传，客户端未集成七牛 SDK",
            "官方文档：https://www.qiniu.com/privacy-right",
        )),
        DocBlock("14. 服务端调用的第三方能力（短信 / OCR 等）", listOf(
            "短信验证码下发、后台资质识别等能力由本平台服务端调用第三方服务实现，客户端未集成短信 / OCR 相关 SDK，亦不在客户端采集相关信息。",
        )),
        DocBlock("关于本清单", listOf(
            "1. 上述 SDK 的收集范围可能随其版本更新而变化，具体以各 SDK 官方隐私政策为准。",
            "2. 本平台未集成任何广告 SDK，不开展个性化广告业务，也不会向第三方出售你的个人信息。",
            "3. 微信、QQ、微博、抖音等渠道的分享功能，仅在相应开放平台凭证配置完成后才会出现在分享面板中。",
            "4. 若你不同意相关内容，可停止使用本平台服务，或通过「设置 - 帮助与反馈」与我们联系。",
        )),
    ),
    onBack = onBack,
)

// ---------------- 个人信息管理 ----------------

@Composable
fun PersonalInfoManageScreen(onBack: () -> Unit, onGoCloseAccount: () -> Unit) = StaticDocPage(
    title = "个人信息管理",
    sections = listOf(
        DocBlock("如何修改", listOf(
            "• 昵称、头像：在「我的 - 个人主页 - 编辑资料」中修改。",
            "• 手机号：在「设置 - 账号与安全 - 运营人手机号」中换绑。",
            "• 登录密码：在「设置 - 账号与安全 - 运营人登录密码」中修改。",
            "• 支付密码：在「设置 - 支付设置 - 支付密码」中修改。",
        )),
        DocBlock("如何撤销与删除", listOf(
            "• 撤销第三方授权：可在第三方平台取消授权，或联系客服解除绑定。",
            "• 撤回实名授权与删除个人信息：前往「注销账号」，注销后账号不可恢复，相关个人信息将按规定删除或匿名化处理。",
            "• 交易与资金记录按法律法规要求自交易完成之日起保存不少于 3 年。",
        )),
    ),
    footerAction = "前往注销账号" to onGoCloseAccount,
    onBack = onBack,
)

// ---------------- 开源软件声明 ----------------

@Composable
fun OpenSourceScreen(onBack: () -> Unit) = StaticDocPage(
    title = "开源软件声明",
    sections = listOf(
        DocBlock("说明", listOf(
            "本应用在开发过程中使用了以下开源软件。我们对开源社区表示感谢，并列明其主要用途与开源许可协议：",
        )),
        DocBlock("主要开源组件", listOf(
            "• Kotlin 标准库与协程（JetBrains）：Apache License 2.0。应用开发语言与异步编程。",
            "• AndroidX / Jetpack Compose（Google）：Apache License 2.0。界面构建与生命周期管理。",
            "• OkHttp / Retrofit（Square）：Apache License 2.0。网络请求与接口调用。",
            "• kotlinx.serialization（JetBrains）：Apache License 2.0。 JSON 序列化与反序列化。",
            "• Coil（Coil Contributors）：Apache License 2.0。图片加载与缓存。",
            "• AndroidX Navigation：Apache License 2.0。页面路由与导航。",
        )),
        DocBlock("第三方商业 SDK", listOf(
            "极光推送 / 极光安全认证、友盟+ 消息推送、支付宝 SDK、抖音开放平台 SDK 等属于第三方商业服务，非开源软件，其使用遵循各厂商的官方协议，详见「第三方信息共享清单」。",
        )),
    ),
    onBack = onBack,
)

// ---------------- 平台钱包功能服务协议 ----------------

@Composable
fun WalletAgreementScreen(onBack: () -> Unit) = StaticDocPage(
    title = "平台钱包功能服务协议",
    sections = listOf(
        DocBlock("一、服务内容", listOf(
            "1. 鹿奕电竞钱包（以下简称「钱包」）为你在本平台完成订单支付、余额充值、余额支付、提现结算等资金相关功能提供账户能力。",
            "2. 钱包余额为你在平台的预付资金，仅可用于本平台内的订单支付等消费，不可转让、不可提现为第三方支付账户以外的形式。",
        )),
        DocBlock("二、充值与支付", listOf(
            "1. 你可通过平台支持的支付渠道（如支付宝、抖音支付）为钱包充值。",
            "2. 使用钱包余额支付订单时，需校验支付密码。",
        )),
        DocBlock("三、提现与退款", listOf(
            "1. 提现需完成实名认证并绑定有效收款账号，按平台规则审核后原路到账。",
            "2. 未成年人未经监护人同意的充值，监护人可通过「未成年人退款通道」申请退回未消费金额。",
        )),
        DocBlock("四、账户安全与注销", listOf(
            "1. 你应妥善保管账号、登录密码与支付密码，因保管不善导致的损失由你自行承担。",
            "2. 注销支付功能后，钱包内相应资金功能将不可用；注销账号前应提现全部余额。",
        )),
    ),
    onBack = onBack,
)
