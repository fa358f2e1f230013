/*
 * Shows a screen where the user picks among three kinds of local cache, sees each one's size and
 * deletes the chosen ones. On entry and again after each clean, measureCacheSizes walks the cache
 * directories on the IO dispatcher and writes three byte counts into remembered state, which
 * CacheRow shows through humanSize. The clean button sets a cleaning flag and launches cleanCache
 * in the composition's coroutine scope with the current checkbox values. It then re-measures and
 * clears the flag, so the button stays disabled while a clean runs. cleanCache clears the chat and
 * order image loaders' caches for the first two kinds. For the third it clears Coil's default
 * loader and deletes every child of both cache roots, except a chat_images or order_images folder
 * whose own box is unchecked.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.Coil
import com.jalralio.esports.core.ImageLoaders
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 清理缓存页。
 *
 * 按「聊天 / 订单 / 其他」三类勾选后一键清除本地缓存（chat_images / order_images 子目录、
 * Coil 图片缓存及缓存目录中的其他内容）。服务器上的聊天记录与订单信息不受影响，下次打开会重新加载。
 */
@Composable
fun CacheCleanScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Sizes start at 0, so each row shows "0 B" until the first measurement finishes, and all
    // three boxes start checked.
    val sizeChat = remember { mutableStateOf(0L) }
    val sizeOrder = remember { mutableStateOf(0L) }
    val sizeOther = remember { mutableStateOf(0L) }
    val chatChecked = remember { mutableStateOf(true) }
    val orderChecked = remember { mutableStateOf(true) }
    val otherChecked = remember { mutableStateOf(true) }
    // True from the click until re-measuring finishes; it disables the button, greys it and swaps
    // its label.
    val cleaning = remember { mutableStateOf(false) }

    // Keyed on Unit, so the measurement runs once when the screen enters composition, and off the
    // main thread because measureCacheSizes switches to IO.
    LaunchedEffect(Unit) {
        val (chat, order, other) = measureCacheSizes(context)
        sizeChat.value = chat
        sizeOrder.value = order
        sizeOther.value = other
    }

    Column(modifier = Modifier.fillMaxSize().background(LuyiColor.bg)) {
        Column(modifier = Modifier.fillMaxWidth().background(LuyiColor.white).statusBarsPadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().height(50.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier.size(50.dp).clickable { onBack() },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "返回",
                        tint = LuyiColor.text,
                        modifier = Modifier.size(22.dp),
                    )
                }
                Text(
                    text = "清理缓存",
                    color = LuyiColor.text,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f),
                )
                // Same width as the back button, so the weighted title stays centred across the
                // whole bar.
                Spacer(Modifier.size(50.dp))
            }
            Box(Modifier.fillMaxWidth().height(0.6.dp).background(LuyiColor.line))
        }

        // weight(1f) gives the list the space left between the header and the bottom button,
        // scrolling when the rows do not fit.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            Spacer(Modifier.height(14.dp))
            Text(
                "选择要清理的本地缓存，聊天记录与订单信息不会从服务器删除，重新打开会重新加载。",
                color = LuyiColor.textSecondary,
                fontSize = 13.sp,
                modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
            )
            Column(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(LuyiDimen.radiusLg)).background(LuyiColor.white),
            ) {
                CacheRow(
                    title = "聊天缓存",
                    subtitle = "聊天中的图片等本地文件（含订单群聊）",
                    size = sizeChat.value,
                    checked = chatChecked.value,
                    isLast = false,
                    onCheckedChange = { chatChecked.value = it },
                )
                CacheRow(
                    title = "订单缓存",
                    subtitle = "订单需求图、完单截图等订单图片",
                    size = sizeOrder.value,
                    checked = orderChecked.value,
                    isLast = false,
                    onCheckedChange = { orderChecked.value = it },
                )
                CacheRow(
                    title = "其他缓存",
                    subtitle = "头像与页面图片、更新安装包、临时文件",
                    size = sizeOther.value,
                    checked = otherChecked.value,
                    isLast = true,
                    onCheckedChange = { otherChecked.value = it },
                )
            }
            Spacer(Modifier.height(24.dp))
        }

        // Recomputed on every recomposition; with all three boxes cleared the button turns grey
        // and ignores taps.
        val anyChecked = chatChecked.value || orderChecked.value || otherChecked.value
        Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .clip(RoundedCornerShape(LuyiDimen.radiusLg))
                    .background(if (anyChecked && !cleaning.value) LuyiColor.primary else LuyiColor.line)
                    .clickable(enabled = anyChecked && !cleaning.value) {
                        // Set before launching so the next recomposition disables the button and
                        // shows the busy label while the clean runs.
                        cleaning.value = true
                        scope.launch {
                            // The checkbox values are read as the coroutine starts, so a box
                            // toggled during cleaning only affects the next run.
                            cleanCache(
                                context = context,
                                chat = chatChecked.value,
                                order = orderChecked.value,
                                other = otherChecked.value,
                            )
                            // Re-measuring, rather than subtracting bytes, makes the rows show
                            // what is actually left on disk.
                            val (chat, order, other) = measureCacheSizes(context)
                            sizeChat.value = chat
                            sizeOrder.value = order
                            sizeOther.value = other
                            // Reset only after the new sizes are stored; if the screen leaves
                            // composition first, the scope is cancelled and this line does not
                            // run.
                            cleaning.value = false
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.CleaningServices, null, tint = LuyiColor.white, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.size(6.dp))
                    Text(
                        text = if (cleaning.value) "清理中…" else "清理选中缓存",
                        color = LuyiColor.white,
                        fontSize = 15.sp,
                    )
                }
            }
        }
    }
}

/**
 * Tapping anywhere on the row flips the state, while the Checkbox passes its own new value; both
 * go to the same onCheckedChange, so the caller owns the state.
 */
@Composable
private fun CacheRow(
    title: String,
    subtitle: String,
    size: Long,
    checked: Boolean,
    isLast: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onCheckedChange(!checked) }
                .padding(start = 8.dp, end = 16.dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = CheckboxDefaults.colors(checkedColor = LuyiColor.primary),
            )
            Column(modifier = Modifier.weight(1f).padding(vertical = 6.dp)) {
                Text(title, color = LuyiColor.text, fontSize = 15.sp)
                Spacer(Modifier.height(2.dp))
                Text(subtitle, color = LuyiColor.textFaint, fontSize = 12.sp)
            }
            Text(humanSize(size), color = LuyiColor.textSecondary, fontSize = 13.sp)
        }
        // The last row gets no divider, so no line sits against the card's bottom edge.
        if (!isLast) {
            Box(Modifier.fillMaxWidth().padding(start = 56.dp).height(0.6.dp).background(LuyiColor.line))
        }
    }
}

/** 递归统计目录大小（字节）。 */
private fun dirSize(dir: File?): Long {
    // A null root, such as externalCacheDir when external storage is unavailable, or a missing
    // path counts as 0 bytes.
    if (dir == null || !dir.exists()) return 0L
    // walkBottomUp also visits dir itself, so a plain file passed in returns its own length, and
    // directories add nothing because only files are summed.
    return dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
}

/**
 * Uses 1024-based units: 1023 gives "1023 B", 1536 gives "2 KB" because KB is rounded to a whole
 * number, and 1572864 gives "1.5 MB". String.format uses the default locale, so the decimal
 * separator can differ.
 */
internal fun humanSize(bytes: Long): String = when {
    bytes >= 1024 * 1024 -> String.format("%.1f MB", bytes / 1024.0 / 1024.0)
    bytes >= 1024 -> String.format("%.0f KB", bytes / 1024.0)
    else -> "$bytes B"
}

/** 返回 (聊天缓存, 订单缓存, 其他缓存) 字节数，均在 IO 线程计算。 */
private suspend fun measureCacheSizes(context: Context): Triple<Long, Long, Long> = withContext(Dispatchers.IO) {
    // Chat and order sizes cover only their folders inside the internal cacheDir.
    val chat = dirSize(File(context.cacheDir, "chat_images"))
    val order = dirSize(File(context.cacheDir, "order_images"))
    // The total walks both roots in full, so it already contains the chat and order folders.
    val total = dirSize(context.cacheDir) + dirSize(context.externalCacheDir)
    // Other is the remainder: with a 10 MB total, 3 MB chat and 2 MB order it is 5 MB, and
    // coerceAtLeast keeps it from going below zero.
    val other = (total - chat - order).coerceAtLeast(0L)
    Triple(chat, order, other)
}

/**
 * 按勾选项清理本地缓存，返回清理的字节数。
 * 「其他」= Coil 默认图片缓存 + cacheDir / externalCacheDir 下的全部内容，
 * 未勾选的 chat_images / order_images 子目录除外。
 */
internal suspend fun cleanCache(context: Context, chat: Boolean, order: Boolean, other: Boolean): Long = withContext(Dispatchers.IO) {
    // Running byte count; each disk cache size is read before that cache is cleared, so it
    // reflects what the clear removes.
    var freed = 0L
    if (chat) {
        freed += ImageLoaders.chat.diskCache?.size ?: 0L
        // Each clear sits in its own runCatching, so a failure in one cache does not stop the
        // other clears or the file deletion below.
        runCatching { ImageLoaders.chat.diskCache?.clear() }
        runCatching { ImageLoaders.chat.memoryCache?.clear() }
    }
    if (order) {
        freed += ImageLoaders.order.diskCache?.size ?: 0L
        runCatching { ImageLoaders.order.diskCache?.clear() }
        runCatching { ImageLoaders.order.memoryCache?.clear() }
    }
    if (other) {
        // Uses Coil's singleton image loader obtained from the context, not the ImageLoaders
        // instances cleared above.
        val loader = Coil.imageLoader(context)
        freed += loader.diskCache?.size ?: 0L
        runCatching { loader.diskCache?.clear() }
        runCatching { loader.memoryCache?.clear() }
        // listOfNotNull drops a null external cache root, and a null result from listFiles() skips
        // that root.
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { root ->
            root.listFiles()?.forEach { child ->
                val isChat = child.name == "chat_images"
                val isOrder = child.name == "order_images"
                // A chat or order folder survives only when its own box is unchecked; for example,
                // other=true, chat=false and order=true deletes order_images but keeps
                // chat_images.
                val keep = (isChat && !chat) || (isOrder && !order)
                if (!keep) {
                    freed += dirSize(child)
                    // Each child's size is added before it is deleted, and deleteRecursively
                    // failures are swallowed so the loop goes on to the next child.
                    runCatching { child.deleteRecursively() }
                }
            }
        }
    }
    // Returned as the withContext result, so the caller receives the count only after all the IO
    // work has finished.
    freed
}
