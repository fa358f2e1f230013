/*
 * Draws a progress strip in Compose: a row of grass tufts spans the full width, and a deer image
 * walks from left to right as progress rises. The clamped progress fraction sets the deer's
 * offset, and the Canvas uses that offset plus the deer's width to split tufts into short stubs on
 * the left and tall blades on the right. An infinite transition makes the deer bob independently
 * of progress.
 */
package com.jalralio.esports.ui.common

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalralio.esports.R

private val GrassGreen = Color(0xFF62C46A)
private val GrassStubGreen = Color(0xFFB7E3BB)

/**
 * 麋鹿吃草进度条：一排草沿整条宽度排布，麋鹿随进度从左向右走，
 * 麋鹿右缘左侧的草画成短草茬，右侧仍是高草。麋鹿右缘到达条的右边缘即 100%。
 */
@Composable
fun DeerGrassProgress(
    progress: Int,
    modifier: Modifier = Modifier,
    stripHeight: Dp = 46.dp,
    deerHeight: Dp = 34.dp,
) {
    // Out-of-range input is clamped first, so 150 gives 1.0 and -5 gives 0.0.
    val p = (progress.coerceIn(0, 100)) / 100f
    // Runs 0 to 1 over 700 ms and back forever; the value is used directly as dp, so the deer
    // rises by up to 1 dp.
    val bobPx by rememberInfiniteTransition(label = "deer-eat").animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(700, easing = LinearEasing), RepeatMode.Reverse),
        label = "bob",
    )
    val deerPainter = painterResource(R.drawable.ic_deer_blue)
    val intrinsic = deerPainter.intrinsicSize
    // An unknown or zero intrinsic size fails the > 0 checks, so a 0.75 width-to-height ratio is
    // used instead.
    val deerAspect = if (intrinsic.width > 0f && intrinsic.height > 0f) intrinsic.width / intrinsic.height else 0.75f

    BoxWithConstraints(modifier.fillMaxWidth().height(stripHeight)) {
        val deerWidth = deerHeight * deerAspect
        // Example: a 300 dp strip with a 34 dp deer at 0.75 gives a 25.5 dp wide deer and 274.5 dp
        // of travel, so 50% puts it at 137.25 dp.
        val maxOffset = (maxWidth - deerWidth).coerceAtLeast(0.dp)
        val deerOffset = maxOffset * p   // 从左边缘走到麋鹿右缘贴住条的右边缘

        // Keyed on offset and width so the draw lambda is rebuilt only when the deer moves; the
        // bob value is not a key.
        val onDraw: DrawScope.() -> Unit = remember(deerOffset, deerWidth) {
            {
                val baseY = size.height - 2.dp.toPx()           // 草根基线
                val stepPx = 12.dp.toPx()
                // Tufts sit about 12 dp apart, at least six; a 300 dp strip gives 25 bands of 12
                // dp.
                val bandCount = (size.width / stepPx).toInt().coerceAtLeast(6)
                val width = size.width / bandCount
                val eatenEndX = deerOffset.toPx() + deerWidth.toPx()   // 麋鹿右缘：此前的草已被吃成草茬
                val lineStroke = 1.8f.dp.toPx()
                val bladeSlant = 4.dp.toPx()
                val tallTip = 11.dp.toPx()
                val stubHeight = 3.dp.toPx()
                for (i in 0 until bandCount) {
                    val xN = (i + 0.5f) * width
                    // A tuft counts as eaten when its band centre lies left of the deer's right
                    // edge, so even at 0% the tufts under the deer are stubs.
                    val eaten = xN < eatenEndX
                    val color = if (eaten) GrassStubGreen else GrassGreen
                    val tip = if (eaten) stubHeight else tallTip
                    val top = Offset(xN, baseY)
                    // 每簇三片叶从同一点出发：左斜、竖直（略高）、右斜
                    drawLine(color, top, Offset(xN - bladeSlant, baseY - tip), lineStroke, StrokeCap.Round)
                    drawLine(color, top, Offset(xN, baseY - tip - 1.dp.toPx()), lineStroke, StrokeCap.Round)
                    drawLine(color, top, Offset(xN + bladeSlant, baseY - tip), lineStroke, StrokeCap.Round)
                }
            }
        }
        Canvas(Modifier.fillMaxWidth().height(stripHeight), onDraw)

        // 麋鹿贴底对齐，随进度水平移动，并随动画上下轻微浮动
        Image(
            painter = deerPainter,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .offset(x = deerOffset, y = (-2).dp - bobPx.dp)
                .size(deerWidth, deerHeight),
        )
    }
}
