/*
 * Shows a share panel of channel icons in a wrapping grid. Tapping an icon closes the panel and
 * finds the host activity. The poster channel first builds an image file in a coroutine and then
 * shares it, while every other channel goes straight to ShareManager.share. Messages from the
 * share calls surface as toasts through a notify callback. channelIcon maps each channel to a
 * bundled drawable or a Material icon.
 */
package com.jalralio.esports.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.R
import com.jalralio.esports.share.ShareChannel
import com.jalralio.esports.share.ShareContent
import com.jalralio.esports.share.ShareManager
import com.jalralio.esports.share.SharePoster
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.coroutines.launch

/** 分享面板：列出 [ShareManager.availableChannels]，点选后交给 [ShareManager.share]；海报渠道先合成海报再分享。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ShareSheet(open: Boolean, content: ShareContent, onClose: () -> Unit) {
    // The context and the coroutine scope are captured during composition, because the click
    // handler runs outside composition and cannot read LocalContext. The scope is tied to this
    // composition.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    GlassBottomSheet(visible = open, onDismiss = onClose, title = "分享到") {
        // FlowRow wraps icons onto a new line when the 56dp cells plus the 18dp gaps exceed the
        // width.
        FlowRow(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            for (ch in ShareManager.availableChannels()) {
                Column(
                    modifier = Modifier.width(56.dp).testTag("share:${ch.name}").clickable {
                        // The panel closes before sharing starts, so it is already dismissed even
                        // when no host activity is found.
                        onClose()
                        // Sharing needs an activity. When the context has none, the handler shows
                        // a toast and stops.
                        val activity = context.findHostActivity() ?: return@clickable toast(context, "当前页面不支持分享")
                        val notify: (String) -> Unit = { toast(context, it) }
                        if (ch == ShareChannel.POSTER) {
                            // runCatching turns any exception thrown while building the poster
                            // into the retry toast. A built file goes on to shareImage.
                            scope.launch {
                                runCatching { SharePoster.buildFile(activity, content) }
                                    .onSuccess { ShareManager.shareImage(activity, it, notify) }
                                    .onFailure { notify("海报生成失败，请稍后重试") }
                            }
                        } else {
                            ShareManager.share(activity, ch, content, notify)
                        }
                    },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(channelIcon(ch), contentDescription = null, tint = LuyiColor.primary, modifier = Modifier.size(30.dp))
                    Spacer(Modifier.height(6.dp))
                    Text(ch.label, color = LuyiColor.textSecondary, fontSize = 12.sp)
                }
            }
        }
    }
}

/**
 * The when has no else branch, so every ShareChannel entry needs an icon listed here.
 */
@Composable
private fun channelIcon(ch: ShareChannel): Painter = when (ch) {
    ShareChannel.WECHAT -> painterResource(R.drawable.ic_brand_wechat)
    ShareChannel.DOUYIN -> painterResource(R.drawable.ic_brand_douyin)
    ShareChannel.MOMENTS -> rememberVectorPainter(Icons.Filled.Camera)
    ShareChannel.QQ -> rememberVectorPainter(Icons.Filled.Forum)
    ShareChannel.WEIBO -> rememberVectorPainter(Icons.Filled.Public)
    ShareChannel.COPY_LINK -> rememberVectorPainter(Icons.Filled.Link)
    ShareChannel.SYSTEM -> rememberVectorPainter(Icons.Filled.Share)
    ShareChannel.POSTER -> rememberVectorPainter(Icons.Filled.Image)
}

/** 顶栏分享按钮。 */
@Composable
fun ShareIconButton(onClick: () -> Unit) {
    // IconButton supplies the standard minimum touch target around the share icon.
    IconButton(onClick = onClick) {
        Icon(Icons.Filled.Share, contentDescription = "分享", tint = LuyiColor.text)
    }
}
