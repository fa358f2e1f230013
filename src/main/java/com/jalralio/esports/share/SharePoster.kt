/*
 * Draws a 720x1080 share poster onto a Canvas: a gradient header, a round avatar across the
 * header's lower edge, a title, an optional badge, a wrapped subtitle, a QR code for the link and
 * a brand footer. build fills the bitmap from top to bottom and carries a running y so that each
 * block sits below the one before it; loadAvatar, qrCode, drawWrapped and ellipsis supply its
 * pieces. buildFile writes build's result as a PNG into the directory from posterDir, while
 * saveToGallery inserts any bitmap into MediaStore. build and buildFile suspend because the avatar
 * is fetched through Coil's suspending execute.
 */
package com.jalralio.esports.share

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.graphics.drawable.toBitmap

import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.jalralio.esports.R

import java.io.File

/**
 * 纯 Canvas 海报合成 + 二维码生成 + 保存相册
 * 用原生 ZXing 生成二维码
 */
object SharePoster {

    // 海报 720x1080
    private const val W = 720
    private const val H = 1080
    private const val HEADER_H = 300f

    private const val COLOR_PRIMARY = 0xFF2F6BFF.toInt()
    private const val COLOR_PRIMARY_DEEP = 0xFF1F54D6.toInt()
    private const val COLOR_TEXT = 0xFF1F2329.toInt()
    private const val COLOR_TEXT2 = 0xFF606266.toInt()
    private const val COLOR_FAINT = 0xFF909399.toInt()

    private const val BRAND = "星野竞技 · 靠谱电竞服务平台"

    /** 合成海报 → 返回 Bitmap */
    suspend fun build(context: Context, content: ShareContent): Bitmap {
        val bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)

        // 圆角裁切
        val clip = Path().apply {
            addRoundRect(RectF(0f, 0f, W.toFloat(), H.toFloat()), 32f, 32f, Path.Direction.CW)
        }
        // The rounded clip also limits drawColor, so the four corners outside the path stay
        // transparent in the ARGB_8888 bitmap.
        canvas.clipPath(clip)
        canvas.drawColor(Color.WHITE)

        // 头部渐变
        val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                0f, 0f, W.toFloat(), HEADER_H,
                COLOR_PRIMARY, COLOR_PRIMARY_DEEP, Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, W.toFloat(), HEADER_H, headerPaint)

        val textWhite = textPaint(34f, Color.WHITE, bold = true)
        canvas.drawText("星野竞技", 40f, 74f, textWhite)
        val textWhiteSub = textPaint(20f, 0xCCFFFFFF.toInt())
        canvas.drawText("XINGYE ARENA", 40f, 110f, textWhiteSub)

        // 居中大头像
        val avR = 78f
        val cx = W / 2f
        // The avatar centre is at 290, and the ring of radius 86 spans 204 to 376, so it sits
        // across the header's bottom edge at 300.
        val avCy = HEADER_H - 10f
        // 头像外圈白色环
        val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        canvas.drawCircle(cx, avCy, avR + 8f, ringPaint)
        val avatarBmp = loadAvatar(context, content.avatar)
        if (avatarBmp != null) {
            // Saving and restoring the canvas keeps the circular clip to the avatar alone; without
            // it, everything drawn later would be cut to the circle.
            val save = canvas.save()
            val cp = Path().apply { addCircle(cx, avCy, avR, Path.Direction.CW) }
            canvas.clipPath(cp)
            canvas.drawBitmap(avatarBmp, null,
                RectF(cx - avR, avCy - avR, cx + avR, avCy + avR), null)
            canvas.restoreToCount(save)
        } else {
            // 兜底：纯色圆 + 字首
            val fb = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = COLOR_PRIMARY_DEEP }
            canvas.drawCircle(cx, avCy, avR, fb)
            // A blank title, or one whose first character is whitespace, falls back to the default
            // initial; the baseline at avCy + 26 roughly centres the 64px glyph vertically.
            val initial = content.posterTitle.take(1).ifBlank { "星" }
            canvas.drawText(initial, cx, avCy + 26f, center(textPaint(64f, Color.WHITE, bold = true)))
        }

        // The start is 290 + 78 + 24 = 392, and the next step puts the title baseline at 442.
        var y = avCy + avR + 24f
        // 标题
        val titlePaint = center(textPaint(46f, COLOR_TEXT, bold = true))
        y += 50f
        // 标题过长截断
        val title = ellipsis(content.posterTitle, titlePaint.textSize, 620f)
        canvas.drawText(title, cx, y, titlePaint)
        y += 46f

        // 徽标
        if (content.posterBadge.isNotBlank()) {
            val bp = textPaint(26f, Color.WHITE, bold = true)
            // The pill is the text width plus 22px of padding on each side and 48px tall, with the
            // baseline at y + 34; advancing 74 leaves a 26px gap below it.
            val bw = bp.measureText(content.posterBadge) + 44f
            val br = RectF(cx - bw / 2f, y, cx + bw / 2f, y + 48f)
            val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFF0A020.toInt() }
            canvas.drawRoundRect(br, 24f, 24f, bgPaint)
            canvas.drawText(content.posterBadge, cx, y + 34f, center(bp))
            y += 74f
        }

        // 副标题（多行小字）
        val subPaint = center(textPaint(28f, COLOR_TEXT2))
        // drawWrapped returns the position after its last line, or the y it was given unchanged
        // when the subtitle is blank.
        y = drawWrapped(canvas, content.posterSub, subPaint, cx, y + 4f, 560f, 2)
        y += 34f

        // 二维码
        val qr = qrCode(content.link, 320)
        if (qr != null) {
            // The QR code never starts above 610. For example, with no badge and a blank subtitle,
            // y is 442 + 46 + 4 + 34 = 526, so qy becomes 610, the code covers 610 to 930 and the
            // hint baseline lands at 976.
            val qy = maxOf(y, 610f)
            canvas.drawBitmap(qr, cx - 160f, qy, null)
            // If encoding fails, the hint is drawn at the current y with no gap reserved for the
            // code.
            y = qy + 320f + 46f
        }
        val hint = textPaint(26f, COLOR_FAINT)
        canvas.drawText("长按识别二维码 · 打开星野竞技", cx, y, center(hint))

        // 底部品牌
        val brand = textPaint(22f, 0xFFC0C4CC.toInt())
        canvas.drawText(content.brand.ifBlank { BRAND }, cx, H - 42f, center(brand))
        return bmp
    }

    /** 用 ZXing 生成二维码 Bitmap */
    fun qrCode(text: String, size: Int): Bitmap? {
        return runCatching {
            // Any exception thrown while encoding is turned into a null result by runCatching.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
            val w = matrix.width
            val h = matrix.height
            val pixels = IntArray(w * h)
            // Pixels are in row-major order: with w = 320, index 645 maps to x = 5, y = 2.
            for (i in pixels.indices) {
                val x = i % w
                val y = i / w
                pixels[i] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        }.getOrNull()
    }

    // ── 文件 + 相册 ──
    /** 海报文件落地 */
    suspend fun buildFile(context: Context, content: ShareContent): File {
        val bmp = build(context, content)
        val dir = posterDir(context)
        // The millisecond timestamp keeps the file names of successive posters distinct.
        val file = File(dir, "xingye_poster_${System.currentTimeMillis()}.png")
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    fun posterDir(context: Context): File {
        val dir = File(context.getExternalFilesDir(null), "umeng_cache")
        // The directory is created on demand, and the result of mkdirs is not checked.
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /** 保存到系统相册 Pictures/xingye/ */
    fun saveToGallery(context: Context, bitmap: Bitmap): Boolean {
        return runCatching {
            // This return leaves saveToGallery itself, not just the lambda; RELATIVE_PATH and
            // IS_PENDING require API 29.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "xingye_poster_${System.currentTimeMillis()}.png")
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/xingye")
                // A pending item is hidden from other apps until the write finishes and the flag
                // is cleared below.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: return false
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
            true
        }.getOrDefault(false)
    }

    // ── 网络头像（Coil 加载，失败用应用图标兜底）──
    private suspend fun loadAvatar(context: Context, url: String): Bitmap? {
        // A blank URL skips the launcher-icon fallback as well, so build draws the coloured circle
        // with an initial instead.
        if (url.isBlank()) return null
        return runCatching {
            // Software bitmaps are required because the result is drawn onto a software-backed
            // Canvas; the decoded image is then scaled to 160x160 and stretched into the 156px
            // circle.
            val req = ImageRequest.Builder(context)
                .data(url)
                .allowHardware(false)
                .size(240)
                .build()
            val result = Coil.imageLoader(context).execute(req)
            (result as? SuccessResult)?.drawable?.toBitmap(160, 160, null)
        }.getOrNull()
            ?: runCatching {
                BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
            }.getOrNull()
    }

    // ── 文本工具 ──
    private fun textPaint(size: Float, color: Int, bold: Boolean = false): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size
            this.color = color
            isFakeBoldText = bold
            textAlign = Paint.Align.LEFT
        }

    /**
     * This changes the alignment of the paint passed in and returns that same instance.
     */
    private fun center(p: Paint): Paint = p.apply { textAlign = Paint.Align.CENTER }

    private fun drawWrapped(
        canvas: Canvas, text: String, paint: Paint, cx: Float, startY: Float,
        maxWidth: Float, maxLines: Int
    ): Float {
        var y = startY
        if (text.isBlank()) return y
        var line = StringBuilder()
        val lines = mutableListOf<String>()
        // 文本超出最大行数时末行加省略号
        var truncated = false
        // Wrapping is greedy and works one character at a time, which suits text without spaces.
        // When adding a character would pass maxWidth, the current line is committed, and reaching
        // maxLines stops the loop with the rest dropped.
        for (ch in text) {
            val tested = "$line$ch"
            if (paint.measureText(tested) > maxWidth) {
                lines.add(line.toString())
                line = StringBuilder()
                if (lines.size == maxLines) {
                    truncated = true
                    break
                }
            }
            line.append(ch)
        }
        // The leftover partial line is kept only if there is still room for it.
        if (lines.size < maxLines && line.isNotEmpty()) lines.add(line.toString())
        if (truncated) {
            val last = lines.size - 1
            // The appended "…" is measured along with the line, and ellipsis trims characters
            // until a single trailing ellipsis fits.
            lines[last] = ellipsis(lines[last] + "…", paint.textSize, maxWidth)
        }
        for (l in lines) {
            canvas.drawText(l, cx, y, paint)
            // Lines are spaced at 1.5 times the text size, for example 42px for 28px text.
            y += paint.textSize * 1.5f
        }
        return y
    }

    private fun ellipsis(text: String, size: Float, maxWidth: Float): String {
        val p = textPaint(size, Color.BLACK)
        if (p.measureText(text) <= maxWidth) return text
        var t = text
        // Characters are dropped from the end until the text plus "…" fits; if none fit, the
        // result is "…" alone.
        while (t.isNotEmpty() && p.measureText("$t…") > maxWidth) t = t.dropLast(1)
        return "$t…"
    }
}
