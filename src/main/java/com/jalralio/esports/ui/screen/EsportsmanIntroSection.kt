/*
 * Shows a profile's intro text from a JSON object, followed by a list of links for a fixed set of
 * platforms in a fixed order, but only when the object has a links map. Each link row shows the
 * platform label and a clickable account name, which opens its URL through the given Context.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.str
import com.jalralio.esports.openUrl
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.mediaAccountName
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.serialization.json.JsonObject

@Composable
internal fun EsportsmanIntroSection(d: JsonObject, context: Context) {
    Column {
        SectionHead("个人简介")
        // A blank intro is replaced by a fixed placeholder, so the section never shows empty text.
        val intro = str(d, "intro", "description").ifBlank { "这位打手还没有填写简介" }
        Text(intro, color = LuyiColor.text2, fontSize = 13.sp)
        val streamLinks = obj(d, "links")
        if (streamLinks != null) {
            // link_names is optional. When it is missing, every account name is an empty string
            // and is later replaced by a name taken from the URL.
            val linkNames = obj(d, "link_names")
            val labels = listOf(
                "huya" to "虎牙",
                "kuaishou" to "快手",
                "bilibili" to "哔哩哔哩",
                "weibo" to "微博",
                "xiaohongshu" to "小红书",
            )
            // Only platforms with a non-blank link are shown
            val configuredLinks = labels.mapNotNull { (key, label) ->
                str(streamLinks, key).takeIf { it.isNotBlank() }?.let { url ->
                    Triple(label, linkNames?.let { str(it, key) } ?: "", url)
                }
            }
            // The heading is shown only when at least one platform has a link, so a links object
            // whose values are all blank adds nothing under the intro.
            if (configuredLinks.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                Text("直播间 / 主页", color = LuyiColor.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                configuredLinks.forEach { (label, accountName, url) ->
                    Spacer(Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("$label：", color = LuyiColor.text2, fontSize = 12.sp)
                        // A blank configured name falls back to mediaAccountName(url). The click
                        // passes the raw URL unchanged to openUrl.
                        Text(
                            accountName.ifBlank { mediaAccountName(url) },
                            modifier = Modifier.clickable { openUrl(context, url) },
                            color = LuyiColor.primary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}
