/*
 * Renders the personalized push settings page from a PushPrefViewModel. On first composition it
 * asks the model to load, and it shows only a loading card while model.loading is true. After that
 * it draws the master switch, one switch per PUSH_PREF_ITEMS entry, a locked always-on row and an
 * explanation card. Every switch reads model.prefs by key, and each enabled switch writes its new
 * value back through model.toggle with that key. The item switches depend on the "personalized"
 * entry: when that entry is off they are disabled and their titles are drawn faint.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * The first string of each entry is the key looked up in model.prefs and passed to toggle. List
 * order is display order, and the divider rule below uses this list's lastIndex.
 */
internal val PUSH_PREF_ITEMS = listOf(
    PushPrefItem(
        "order_personalized", "订单个性化推送",
        "按你的常玩游戏与历史订单偏好推荐订单；关闭后按发布时间随机推送。",
    ),
    PushPrefItem(
        "club_personalized", "俱乐部个性化推送",
        "按你的游戏与历史合作推荐俱乐部；关闭后随机推荐。",
    ),
    PushPrefItem(
        "runner_personalized", "达人个性化推送",
        "按你的游戏与历史合作推荐达人；关闭后随机推荐。",
    ),
    PushPrefItem(
        "content_personalized", "平台内容个性化推送",
        "活动、会员等平台内容与服务；关闭后随机推送。",
    ),
)

/**
 * 个性化推送与服务设置。左上角返回。
 * 加载中只显示加载卡片；加载完成后依次为：总开关、各个性化推送项、必接收消息、说明。
 */
@Composable
fun AdPushScreen(onBack: () -> Unit, model: PushPrefViewModel = viewModel()) {
    // Keyed on Unit, so load runs once when the screen enters composition rather than on every
    // recomposition; it runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) { model.load() }

    LuyiPage(title = "个性化推送与服务", onBack = onBack) {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
                Spacer(Modifier.height(LuyiDimen.cardGap))
                // While loading, none of the switches exist, so no toggle can be sent before prefs
                // are filled.
                if (model.loading) {
                    CardX { LoadingBox() }
                } else {
                // The comparison with true treats a missing key as off. A prefs map with no
                // "personalized" entry gives false here, which greys out and disables all four
                // item switches.
                val personalizedOn = model.prefs["personalized"] == true

                // 总开关
                CardX(padding = 0) {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                "个性化推送", color = LuyiColor.text,
                                fontSize = 14.sp, fontWeight = FontWeight.Medium,
                            )
                            Spacer(Modifier.height(3.dp))
                            Text(
                                "关闭后按发布时间随机推送内容。",
                                color = LuyiColor.textFaint, fontSize = 12.sp, lineHeight = 17.sp,
                            )
                        }
                        Spacer(Modifier.width(12.dp))
                        // On and off both save at once through toggle.
                        LuyiSwitch(
                            checked = personalizedOn,
                            onCheckedChange = {
                                if (it) model.toggle("personalized", true)
                                else model.toggle("personalized", false)
                            },
                        )
                    }
                }
                Spacer(Modifier.height(LuyiDimen.cardGap))

                // 个性化推送项（总开关关闭时灰显）
                CardX(padding = 0) {
                    Column {
                        PUSH_PREF_ITEMS.forEachIndexed { i, item ->
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        item.title,
                                        color = if (personalizedOn) LuyiColor.text else LuyiColor.textFaint,
                                        fontSize = 14.sp, fontWeight = FontWeight.Medium,
                                    )
                                    Spacer(Modifier.height(3.dp))
                                    Text(item.desc, color = LuyiColor.textFaint, fontSize = 12.sp, lineHeight = 17.sp)
                                }
                                Spacer(Modifier.width(12.dp))
                                // Each item reads its own key with the same missing-means-off
                                // rule, and it is enabled only while the master switch reads on.
                                LuyiSwitch(
                                    checked = model.prefs[item.key] == true,
                                    enabled = personalizedOn,
                                    onCheckedChange = {
                                        if (personalizedOn) {
                                            if (it) model.toggle(item.key, true)
                                            else model.toggle(item.key, false)
                                        }
                                    },
                                )
                            }
                            // Dividers go only between rows. With four items, indices 0, 1 and 2
                            // each get one and index 3 gets none, giving three dividers.
                            if (i != PUSH_PREF_ITEMS.lastIndex) {
                                HorizontalDivider(color = LuyiColor.cardBorder)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(LuyiDimen.cardGap))

                // 必接收消息（开关常开灰显，不可关）
                CardX(padding = 0) {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                "必接收消息", color = LuyiColor.textFaint,
                                fontSize = 14.sp, fontWeight = FontWeight.Medium,
                            )
                            Spacer(Modifier.height(3.dp))
                            Text(
                                "账户状态、订单相关及安全提醒等消息会如常送达。",
                                color = LuyiColor.textFaint, fontSize = 12.sp, lineHeight = 17.sp,
                            )
                        }
                        Spacer(Modifier.width(12.dp))
                        // Fixed as checked and disabled, with a no-op callback, so this row never
                        // changes any pref and is display only.
                        LuyiSwitch(checked = true, enabled = false, onCheckedChange = {})
                    }
                }
                Spacer(Modifier.height(LuyiDimen.cardGap))

                // 说明
                CardX {
                    Column {
                        DocTitle("关于个性化推送")
                        // The three bullet lines are joined with newline characters into one
                        // string, so DocText lays them out as a single Text.
                        DocText(
                            "· 个性化推送：开启后，系统将根据您的浏览、互动、订单及游戏偏好等，推荐与您更匹配的信息；关闭后则按发布时间随机推送。\n" +
                            "· 任何时候您都可以在此调整或关闭，无需卸载应用。\n" +
                            "· 账户状态、订单相关及安全提醒等必接收消息会如常送达。"
                        )
                    }
                }
                Spacer(Modifier.height(LuyiDimen.cardGap))
                // Adds 24dp of bottom space after the last card gap so the explanation card does
                // not sit flush against the page end.
                Spacer(Modifier.height(24.dp))
                }
            }
    }
}

/** LuyiSwitch：primary 开 / textFaint 关。 */
@Composable
private fun LuyiSwitch(checked: Boolean, enabled: Boolean = true, onCheckedChange: (Boolean) -> Unit) {
    // Both thumbs are white, the checked track is primary, and the unchecked track and border are
    // textFaint. Colors for the disabled state are left to the SwitchDefaults values.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = LuyiColor.white,
            checkedTrackColor = LuyiColor.primary,
            uncheckedThumbColor = LuyiColor.white,
            uncheckedTrackColor = LuyiColor.textFaint,
            uncheckedBorderColor = LuyiColor.textFaint,
        ),
    )
}

// ── 说明文档小件 ──
@Composable
internal fun DocTitle(t: String) {
    // Emits the title and then an 8dp spacer without its own container. The caller's Column stacks
    // them, as in AdPushScreen, so the spacer ends up below the title.
    Text(t, color = LuyiColor.primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(8.dp))
}

@Composable
internal fun DocText(t: String) {
    // A 21sp line height on 13sp text spaces out the multi-line bullet paragraph passed in by
    // AdPushScreen.
    Text(t, color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 21.sp)
}
