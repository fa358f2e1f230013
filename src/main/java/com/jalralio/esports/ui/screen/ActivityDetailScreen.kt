/*
 * Shows one activity's details. It loads the activity through ActivityDetailViewModel, then shows
 * a loading, error or empty state, or a scrollable page. The page holds an optional cover image, a
 * title, a time line and body paragraphs. The body text is taken from the first non-blank text
 * field and flattened from HTML to plain lines by stripHtml before it is drawn.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiTopBar
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

@Composable
fun ActivityDetailScreen(activityId: Int, onBack: () -> Unit) {
    val vm = viewModel<ActivityDetailViewModel>()
    // Keyed on activityId, so the load runs once per id rather than on every recomposition, and
    // again if the id changes.
    LaunchedEffect(activityId) { vm.load(activityId) }

    Column(
        Modifier
            .fillMaxSize()
            .background(LuyiColor.bg)
    ) {
        LuyiTopBar("", onBack = onBack)
        // Branch order matters: loading is checked before error and detail, so an old detail or
        // error is hidden while a reload is running.
        when {
            vm.loading -> LoadingBox()
            // The retry action calls load again with the same id.
            vm.error != null -> ErrorBox("" + vm.error) { vm.load(activityId) }
            vm.detail == null -> EmptyBox("")
            else -> {
                // The non-null assertion holds because the branch above already handled a null
                // detail.
                val detail = vm.detail!!
                val cover = str(detail, *arrayOf("banner", "cover", "image"))
                // The body source is the first non-blank of content, detail, desc and summary, in
                // that order. For example, with content blank and detail "<div>x</div>", detail is
                // used. If all four are blank, the result is an empty string.
                val raw = listOf(
                    str(detail, *arrayOf("content")),
                    str(detail, *arrayOf("detail")),
                    str(detail, *arrayOf("desc")),
                    str(detail, *arrayOf("summary")),
                ).firstOrNull { it.isNotBlank() }.orEmpty()
                val paragraphs = stripHtml(raw)

                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = LuyiDimen.pageH, vertical = 12.dp)
                ) {
                    // Both the image and its spacer sit inside this check, so a missing cover
                    // leaves no gap above the title.
                    if (cover.isNotBlank()) {
                        // aspectRatio(2f) makes the height half the full width, and Crop fills
                        // that box without letterboxing.
                        AsyncImage(
                            model = cover,
                            contentDescription = str(detail, *arrayOf("title")),
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(2f)
                                .clip(RoundedCornerShape(LuyiDimen.radiusLg)),
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(Modifier.height(12.dp))
                    }
                    Text(
                        text = str(detail, *arrayOf("title")).ifBlank { "" },
                        fontSize = 19.sp,
                        fontWeight = FontWeight.Black,
                        color = LuyiColor.text,
                    )
                    Spacer(Modifier.height(6.dp))
                    // take(16) cuts a "YYYY-MM-DD HH:MM:SS" style value down to minute precision.
                    // Shorter values pass through unchanged.
                    Text(
                        text = str(detail, *arrayOf("created_at", "start_at")).take(16),
                        fontSize = 12.sp,
                        color = LuyiColor.textFaint,
                    )
                    Spacer(Modifier.height(14.dp))
                    // A blank result from stripHtml shows a fixed placeholder instead of an empty
                    // body.
                    if (paragraphs.isBlank()) {
                        Text("暂无活动内容", fontSize = 14.sp, color = LuyiColor.textSecondary)
                    } else {
                        // Each line becomes its own Text with an 8dp gap, so line breaks from
                        // stripHtml become paragraph breaks.
                        paragraphs.split('\n').filter { it.isNotBlank() }.forEach { line ->
                            Text(
                                text = line,
                                fontSize = 14.sp,
                                color = LuyiColor.text2,
                                lineHeight = 22.sp,
                            )
                            Spacer(Modifier.height(8.dp))
                        }
                    }
                    BottomSpacer()
                }
            }
        }
    }
}

// Turns HTML content into trimmed, non-blank plain-text lines.
private fun stripHtml(raw: String): String {
    // Blank input returns early, which the caller treats as no content.
    if (raw.isBlank()) return ""
    // Closing div tags become newlines and quote entities are decoded. The text is then split into
    // lines, each line is trimmed, blank lines are dropped and the rest are rejoined with single
    // newlines.
    return raw
        .replace(Regex(""), "\n")
        .replace(Regex(""), "\n")
        .replace(Regex("(?i)</\\s*div\\s*>"), "\n")
        .replace(Regex(""), "")
        .replace("", " ")
        .replace("", "&")
        .replace("", "<")
        .replace("", ">")
        .replace("&quot;", "\"")
        .replace("&#39;", "'")
        .split('\n')
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .joinToString("\n")
}
