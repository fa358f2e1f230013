/*
 * Hosts the app's five main screens behind a floating tab bar. A saved integer index picks the Tab
 * entry, and the `when` block shows the matching screen with the caller's navigation callbacks.
 * `GlassNavigationBar` is drawn over the content. It reports taps back through `onSelect`, which
 * writes the same index, so the content and the bar highlight always change together. The bar
 * sizes its sliding pill from the tab count and the selected index.
 */
package com.jalralio.esports.ui.shell

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.jalralio.esports.ui.screen.BoardScreen
import com.jalralio.esports.ui.screen.HomeScreen
import com.jalralio.esports.ui.screen.MessageScreen
import com.jalralio.esports.ui.screen.MineScreen
import com.jalralio.esports.ui.screen.OrderListScreen
import com.jalralio.esports.ui.theme.LuyiColor

/** Main tab shell; page handlers are no-ops unless supplied by the caller. */
@Composable
fun MainShell(
    onLogout: () -> Unit,
    onOrderDetail: (Int) -> Unit,
    onBoardDetail: (Int) -> Unit = {},
    onSearch: () -> Unit = {},
    onPublish: (Int) -> Unit = {},
    onGames: () -> Unit = {},
    onGameZone: (Int) -> Unit = {},
    onWallet: () -> Unit = {},
    onMember: () -> Unit = {},
    onMemberAccept: () -> Unit = {},
    onMemberPublish: () -> Unit = {},
    onSettings: () -> Unit = {},
    onClub: () -> Unit = {},
    onClubWorkbench: () -> Unit = {},
    onUpgradeNotice: () -> Unit = {},
    onCoupons: () -> Unit = {},
    onBenefitCards: () -> Unit = {},
    onActivities: () -> Unit = {},
    onRecommendClubs: () -> Unit = {},
    onRecommendRunners: () -> Unit = {},
    onClubDetail: (Int) -> Unit = {},
    onEsportsmanDetail: (Int) -> Unit = {},
    onScan: () -> Unit = {},
    onTradeGuide: () -> Unit = {},
    onImClubChat: (Int) -> Unit = {},
    onDmChat: (Int, Int) -> Unit = { _, _ -> },
    onService: () -> Unit = {},
    onVipService: () -> Unit = {},
    onSmartService: () -> Unit = {},
    onRunnerWorkbench: () -> Unit = {},
    onHelp: () -> Unit = {},
    onMyData: () -> Unit = {},
    onWelfare: () -> Unit = {},
    onProfileHome: (Int) -> Unit = {},
    onRecharge: () -> Unit = {},
    onWithdraw: () -> Unit = {},
    onCredit: () -> Unit = {},
    onMerchant: () -> Unit = {},
) {
    // The selected tab is kept as an index into `Tab.entries` rather than the enum itself.
    // `rememberSaveable` keeps it across configuration changes and recreation. It must stay within
    // the range of `Tab.entries`.
    var selected by rememberSaveable { mutableStateOf(0) }
    // Tab lookup is by position, so the order of the Tab enum entries decides both which screen an
    // index opens and where each icon sits in the bar.
    val tab = Tab.entries[selected]
    // Both children of this outer Box share the full screen. The bar is declared second, so it is
    // drawn on top of the screen content instead of taking space from it.
    Box(Modifier.fillMaxSize().background(LuyiColor.bg)) {
        // Only the content takes the status bar inset. The bar applies the navigation bar inset
        // itself, so the two insets never stack.
        Box(Modifier.fillMaxSize().statusBarsPadding()) {
            // A screen is only composed while its tab is selected. Switching tabs removes the
            // previous screen from composition.
            when (tab) {
                // onGoAccept jumps to whatever Tab sits at index 1, so reordering the enum changes
                // where Home leads.
                Tab.Home -> HomeScreen(
                    onGoAccept = { selected = 1 },
                    onSearch = onSearch,
                    onGames = onGames,
                    onPublish = onPublish,
                    onGameZone = onGameZone,
                    onActivities = onActivities,
                    onRecommendClubs = onRecommendClubs,
                    onRecommendRunners = onRecommendRunners,
                    onClubDetail = onClubDetail,
                    onEsportsmanDetail = onEsportsmanDetail,
                    onScan = onScan,
                    onTradeGuide = onTradeGuide,
                )
                // The Accept tab passes a board item's Int straight to `onBoardDetail`, which
                // defaults to a no-op.
                Tab.Accept -> BoardScreen(onOrderClick = onBoardDetail)
                // `onOrderDetail` has no default and is shared with the Message tab's `onOpen`, so
                // both tabs open the same detail flow.
                Tab.Order -> OrderListScreen(onOpen = onOrderDetail)
                // The first argument is passed as null by position. The service and chat handlers
                // are bound to MessageScreen parameters by name, so renaming those parameters
                // breaks this call.
                Tab.Message -> MessageScreen(
                    null,
                    onSearch = onVipService,
                    onScan = onSmartService,
                    onAction = onService,
                    onTab = onImClubChat,
                    onRange = onDmChat,
                    onOpen = onOrderDetail,
                )
                // Arguments are positional and must follow MineScreen's parameter order.
                // onActivities and onService are shared with the Home and Message tabs.
                Tab.Mine -> MineScreen(
                    onLogout,
                    onSettings,
                    onProfileHome,
                    onWallet,
                    onRecharge,
                    onWithdraw,
                    onMember,
                    onCoupons,
                    onBenefitCards,
                    onMyData,
                    onRunnerWorkbench,
                    onActivities,
                    onClub,
                    onClubWorkbench,
                    onUpgradeNotice,
                    onService,
                    onHelp,
                    onMemberAccept,
                    onMemberPublish,
                    onWelfare,
                    onCredit,
                    onMerchant,
                )
            }
        }
        // `onSelect` writes the same state as `onGoAccept`. Any change to `selected` recomposes
        // both the content and the bar's pill target.
        GlassNavigationBar(
            tabs = Tab.entries,
            selected = selected,
            onSelect = { selected = it },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 14.dp)
                .padding(bottom = 10.dp)
                .navigationBarsPadding(),
        )
    }
}

/**
 * The pill highlight and every tap target use this shape, so the ripple clip matches the
 * highlight's corners.
 */
private val PILL_SHAPE = RoundedCornerShape(22.dp)

/** 液态玻璃浮动 Tab：单色图标 + 滑动高光药丸 + 选中弹性放大 */
@Composable
private fun GlassNavigationBar(
    tabs: List<Tab>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The height of 58dp fits the 44dp slots plus 7dp of padding above and below. `maxWidth` here
    // is already reduced by the caller's 14dp horizontal padding.
    BoxWithConstraints(modifier.fillMaxWidth().height(58.dp)) {
        val pad = 8.dp
        // The 8dp inset mirrors the Row's horizontal padding below, so the pill and the icon slots
        // share the same inner width.
        val innerWidth = maxWidth - pad * 2
        // Example: a 362dp bar gives an `innerWidth` of 346dp. With five tabs, each slot is 69.2dp
        // wide.
        val slotWidth = innerWidth / tabs.size
        // Continuing that example, selecting index 2 targets 8 + 69.2 × 2 = 146.4dp. That is the
        // left edge of the third weighted slot, so the pill lands exactly under its icon.
        val pillOffset by animateDpAsState(
            targetValue = pad + slotWidth * selected,
            animationSpec = spring(dampingRatio = 0.74f, stiffness = 400f),
            label = "glassPillX",
        )
        // 缓动的玻璃药丸高光，随选中项平滑滑动
        Box(
            Modifier
                .offset(x = pillOffset, y = 7.dp)
                .size(slotWidth, 44.dp)
                .clip(PILL_SHAPE)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            LuyiColor.primary.copy(alpha = 0.18f),
                            LuyiColor.primaryLight.copy(alpha = 0.06f),
                        )
                    )
                )
                .border(
                    1.dp,
                    Brush.verticalGradient(
                        listOf(Color.White.copy(alpha = 0.95f), LuyiColor.primary.copy(alpha = 0.22f)),
                    ),
                    PILL_SHAPE,
                ),
        )
        // The Row is declared after the pill Box, so the icons draw above the highlight. Its 7dp
        // vertical padding matches the pill's y offset.
        Row(
            Modifier.fillMaxSize().padding(horizontal = pad, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each tab's color and scale animations are remembered by call position. Reordering
            // the list mid-session reassigns those animation states to different tabs.
            tabs.forEachIndexed { index, tab ->
                val isSel = index == selected
                // Only the tint animates here, using the default spec. Icons move from the faint
                // text color to the primary color when selected.
                val iconTint by animateColorAsState(
                    if (isSel) LuyiColor.primary else LuyiColor.textFaint,
                    label = "glassTint",
                )
                // 选中后弹簧回弹放大
                val scale by animateFloatAsState(
                    targetValue = if (isSel) 1.08f else 1f,
                    animationSpec = spring(dampingRatio = 0.55f, stiffness = 1500f),
                    label = "glassScale",
                )
                // Each slot takes `weight(1f)`, giving equal widths that match `slotWidth`.
                // `graphicsLayer` comes last in the chain, so the 1.08 scale enlarges only the
                // drawn icon. It leaves the layout size and the clickable area unchanged.
                Box(
                    Modifier
                        .weight(1f)
                        .height(44.dp)
                        .clip(PILL_SHAPE)
                        .clickable { onSelect(index) }
                        .graphicsLayer { scaleX = scale; scaleY = scale },
                    contentAlignment = Alignment.Center,
                ) {
                    // The tab label is used only as the accessibility description. No text is
                    // shown in the bar.
                    Icon(tab.icon, contentDescription = tab.label, modifier = Modifier.size(23.dp), tint = iconTint)
                }
            }
        }
    }
}
