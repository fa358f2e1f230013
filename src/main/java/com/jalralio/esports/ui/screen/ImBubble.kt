/*
 * Draws one chat message as a bubble, mirrored by isMine. Other people's messages get an avatar
 * and name on the left, and the user's own sit on the right in the primary colour. The body is
 * chosen by msgType: image, voice, or a text fallback. A status line under the bubble marks
 * pending or failed sends. Playback state comes in through isPlaying and voice taps go out through
 * onAction, so the caller owns the player.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jalralio.esports.core.ImageLoaders
import com.jalralio.esports.core.im.ImMessage
import com.jalralio.esports.ui.common.ImgBadge
import com.jalralio.esports.ui.theme.LuyiColor

/**
 * 聊天气泡：对方在左（头像 + 昵称），自己在右；文字 / 图片 / 语音（点按播放，[onAction]）。
 * 自己未确认的消息标"发送中…"，发不出的标"发送失败"。
 */
@Composable
fun ImBubble(m: ImMessage, isMine: Boolean, senderName: String, avatarKey: String, isPlaying: Boolean, onAction: () -> Unit) {
    // Only keys that start with http are used as avatar URLs; anything else becomes an empty
    // string.
    val avatar = avatarKey.takeIf { it.startsWith("http") } ?: ""
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp),
        horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        if (!isMine) {
            // A blank sender name shows a one-character placeholder in the badge.
            ImgBadge(senderName.ifBlank { "友" }, avatar, 36, 18)
            Spacer(Modifier.width(8.dp))
        }
        // Bubbles are capped at 260 dp wide, so long text wraps instead of spanning the screen.
        Column(Modifier.widthIn(max = 260.dp), horizontalAlignment = if (isMine) Alignment.End else Alignment.Start) {
            if (!isMine && senderName.isNotBlank()) {
                Text(senderName, color = LuyiColor.textFaint, fontSize = 11.sp, modifier = Modifier.padding(start = 4.dp, bottom = 3.dp))
            }
            Box(
                Modifier.clip(RoundedCornerShape(12.dp))
                    .background(if (isMine) LuyiColor.primary else LuyiColor.white)
                    .padding(horizontal = 12.dp, vertical = 9.dp),
            ) {
                // Text on the user's own bubble is white, to contrast with the primary background.
                val fg = if (isMine) Color.White else LuyiColor.text
                // Any type other than image and voice, including unknown ones, renders m.content
                // as plain text. Images use imageUrl and fall back to imageKey when the URL is
                // blank.
                when (m.msgType) {
                    "image" -> AsyncImage(
                        model = m.imageUrl.ifBlank { m.imageKey },
                        imageLoader = ImageLoaders.chat,
                        contentDescription = "图片消息",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(150.dp).clip(RoundedCornerShape(8.dp)),
                    )
                    "voice" -> Text(
                        (if (isPlaying) "■ 播放中 " else "▶ 语音 ") + "${m.voiceSeconds}\"",
                        color = fg, fontSize = 15.sp, modifier = Modifier.clickable(onClick = onAction),
                    )
                    else -> Text(m.content, color = fg, fontSize = 15.sp)
                }
            }
            when {
                // pending is checked first, so a message flagged both pending and failed shows
                // only the sending label.
                m.pending -> Text("发送中…", color = LuyiColor.textFaint, fontSize = 10.sp, modifier = Modifier.padding(top = 2.dp))
                m.failed -> Text("发送失败", color = LuyiColor.danger, fontSize = 10.sp, modifier = Modifier.padding(top = 2.dp))
            }
        }
    }
}
