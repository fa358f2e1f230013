/*
 * Clears the chosen cache groups, re-measures sizes into the caller's setters, clears busy, then
 * toasts the freed amount.
 */
package com.jalralio.esports.ui.screen

import android.content.Context

import com.jalralio.esports.ui.common.toast

/** 清理选中的缓存后重新统计各项大小，并提示释放的空间 */
internal suspend fun clearCacheAndReport(
    ctx: Context,
    chat: Boolean, order: Boolean, other: Boolean,
    measure: suspend (Context) -> Triple<Long, Long, Long>,
    setC: (Long) -> Unit, setO: (Long) -> Unit, setOt: (Long) -> Unit, setBusy: (Boolean) -> Unit,
) {
    val freed = cleanCache(ctx, chat, order, other)
    // Measured after cleaning so the shown sizes reflect what remains.
    val (c, o, ot) = measure(ctx)
    setC(c); setO(o); setOt(ot); setBusy(false)
    toast(ctx, if (freed > 0) "已清理 ${humanSize(freed)}" else "没有可清理的缓存")
}
