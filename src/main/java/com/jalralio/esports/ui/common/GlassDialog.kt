/*
 * Renders two modal overlays in Compose: a centered confirmation card and a bottom-anchored sheet.
 * Each one sits inside a full-window Dialog that has the platform's outside-tap dismissal turned
 * off. A full-size scrim Box handles outside taps itself and checks dismissOnClickOutside. Each
 * panel gets its shadow, clipping and white fill from luyiGlassPanel, and uses an empty clickable
 * to swallow its own taps so they never reach the scrim. Both composables emit nothing while
 * visible is false, so the caller owns that flag and must clear it in its callbacks for the
 * overlay to close.
 */
package com.jalralio.esports.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * 底部弹层 / 二次确认弹窗。
 *
 * 底部弹层带 20dp 上圆角、顶部关闭图标、点击遮罩关闭。
 */

private val GlassScrim = Color(0x73000000)

/**
 * 白底弹层：阴影 + 按形状裁剪 + 白色背景。
 */
fun Modifier.luyiGlassPanel(shape: Shape, elevation: Dp = 18.dp): Modifier = this
    .shadow(
        elevation = elevation,
        shape = shape,
        clip = false,
        ambientColor = LuyiColor.primaryDeep.copy(alpha = 0.18f),
        spotColor = LuyiColor.primaryDeep.copy(alpha = 0.22f),
    )
    .clip(shape)
    .background(LuyiColor.white)

/**
 * 二次确认 Dialog（居中小卡片）。
 *
 * - [onDismiss] 由返回键触发；点击遮罩时仅在 [dismissOnClickOutside] 为 true 时触发。
 * - 传入 [cancelText] / [confirmText] 时显示对应文字按钮；未传 [onCancel] / [onConfirm] 时点击走 [onDismiss]。
 */
@Composable
fun GlassDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    title: String? = null,
    dismissOnClickOutside: Boolean = true,
    confirmText: String? = null,
    confirmColor: Color = LuyiColor.primary,
    confirmEnabled: Boolean = true,
    onConfirm: (() -> Unit)? = null,
    cancelText: String? = null,
    cancelColor: Color = LuyiColor.textSecondary,
    onCancel: (() -> Unit)? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Returning early drops the Dialog from composition, and this is the only way it closes,
    // because onDismiss merely reports the request to the caller.
    if (!visible) return
    val shape = RoundedCornerShape(22.dp)
    // usePlatformDefaultWidth = false lets the scrim cover the whole window. Platform outside-tap
    // dismissal is off because the scrim's own clickable decides it. Back press always calls
    // onDismiss, whatever dismissOnClickOutside is.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
        ),
    ) {
        // imePadding shrinks the scrim by the keyboard height, so the centered card moves up above
        // the keyboard. indication = null means scrim taps show no ripple.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(GlassScrim)
                .imePadding()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) {
                    // When dismissOnClickOutside is false, the scrim still consumes the tap but
                    // does nothing with it.
                    if (dismissOnClickOutside) onDismiss()
                },
            contentAlignment = Alignment.Center,
        ) {
            // Modifier order sets the sizes. widthIn and fillMaxWidth give an outer width of at
            // most 340dp, and the 36dp side padding comes before the panel. On a 400dp window the
            // white card is therefore 340 − 72 = 268dp wide. The last padding is inner spacing,
            // placed after the clickable so taps on it are swallowed too.
            Column(
                modifier = Modifier
                    .widthIn(max = 340.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 36.dp)
                    .luyiGlassPanel(shape = shape, elevation = 20.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) {
                        // 拦截点击穿透到 scrim。
                    }
                    .padding(horizontal = 20.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The column aligns children to the start, so the title centers itself by filling
                // the width and using TextAlign.Center.
                if (title != null) {
                    Text(
                        text = title,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        color = LuyiColor.text,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The 12dp gap appears only when both a title and content are present.
                    if (content != null) Spacer(Modifier.height(12.dp))
                }
                if (content != null) content()
                // The button row appears only if at least one label is given. It sits 16dp below
                // the content, is right-aligned, and shows cancel before confirm.
                if (confirmText != null || cancelText != null) {
                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (cancelText != null) {
                            // When onCancel is null, cancel behaves like a dismiss request.
                            TextButton(onClick = { if (onCancel != null) onCancel() else onDismiss() }) {
                                Text(cancelText, color = cancelColor, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                            }
                        }
                        if (confirmText != null) {
                            // When confirmEnabled is false the button ignores clicks. Because the
                            // label passes an explicit color, the greyed look comes from switching
                            // to textFaint rather than from the button's own disabled tint.
                            TextButton(
                                onClick = { if (onConfirm != null) onConfirm() else onDismiss() },
                                enabled = confirmEnabled,
                            ) {
                                Text(
                                    confirmText,
                                    color = if (confirmEnabled) confirmColor else LuyiColor.textFaint,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 底部弹层（带顶部关闭按钮、可选标题 + 可选底部 PrimaryButton）。
 *
 * - [maxHeight] 不传时按内容自适应；传入时按最大高度限制。
 * - [primaryText] 为非空时底部追加 [PrimaryButton]，点击走 [onPrimary]，否则默认 [onDismiss]。
 */
@Composable
fun GlassBottomSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    title: String? = null,
    dismissOnClickOutside: Boolean = true,
    maxHeight: Dp? = null,
    primaryText: String? = null,
    primaryEnabled: Boolean = true,
    primaryLoading: Boolean = false,
    onPrimary: (() -> Unit)? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Same early return as the dialog: the caller closes the sheet by setting visible to false.
    if (!visible) return
    // Only the top corners are rounded, so the bottom edge meets the window bottom flush.
    val shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
    // Any positive keyboard inset height counts as the keyboard being shown. This flag only
    // decides whether navigation-bar padding is added below.
    val imeVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
        ),
    ) {
        // BottomCenter alignment pins the sheet to the bottom, and imePadding lifts it above the
        // keyboard when one is open.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(GlassScrim)
                .imePadding()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) {
                    if (dismissOnClickOutside) onDismiss()
                },
            contentAlignment = Alignment.BottomCenter,
        ) {
            // heightIn comes before both paddings, so maxHeight caps the whole white panel,
            // navigation-bar and inner padding included. With maxHeight = 300dp, the 14dp top and
            // 16dp bottom padding leave at most 270dp for the header and content. Without
            // maxHeight the panel sizes to its content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .luyiGlassPanel(shape = shape, elevation = 20.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) {
                        // 拦截点击穿透到 scrim。
                    }
                    .then(if (maxHeight != null) Modifier.heightIn(max = maxHeight) else Modifier)
                    // 输入法未弹出时补上底部导航栏内边距。
                    .then(if (!imeVisible) Modifier.navigationBarsPadding() else Modifier)
                    .padding(start = LuyiDimen.pageH, top = 14.dp, end = LuyiDimen.pageH, bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The 34dp header is always present, even without a title, so the close icon
                // always shows. The title is centered across the full width, and the icon sits at
                // the end.
                Box(modifier = Modifier.fillMaxWidth().height(34.dp), contentAlignment = Alignment.TopStart) {
                    if (title != null) {
                        Text(
                            text = title,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = LuyiColor.text,
                            modifier = Modifier.align(Alignment.Center),
                        )
                    }
                    // The close icon calls onDismiss directly, regardless of
                    // dismissOnClickOutside. Its tap target is the 20dp icon itself, and it keeps
                    // the default ripple, unlike the scrim.
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "关闭",
                        tint = LuyiColor.textFaint,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .size(20.dp)
                            .clickable { onDismiss() },
                    )
                }
                if (content != null) {
                    // A 4dp gap separates the header from the content, and it appears only when
                    // content is given.
                    Spacer(Modifier.height(4.dp))
                    content()
                }
                // The primary button appears only when primaryText is non-null. primaryEnabled and
                // primaryLoading are passed straight through, and a null onPrimary falls back to
                // onDismiss.
                if (primaryText != null) {
                    Spacer(Modifier.height(16.dp))
                    PrimaryButton(
                        text = primaryText,
                        enabled = primaryEnabled,
                        loading = primaryLoading,
                        onClick = { if (onPrimary != null) onPrimary() else onDismiss() },
                    )
                }
            }
        }
    }
}
