/*
 * Scanner screen that reuses the library's capture activity and, once its layout exists, finds the
 * barcode view in the tree and fixes its framing rectangle to a 640×640 square.
 */
package com.jalralio.esports.ui.common

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.Size

/**
 * 扫码 Activity：继承 [CaptureActivity]，onCreate 后用 `setFramingRectSize`
 * 把取景框固定为 640×640 正方形。
 */
class SquareCaptureActivity : CaptureActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dbv = findBarcodeView(findViewById(android.R.id.content)) ?: return
        // 将取景框固定为正方形
        dbv.barcodeView.setFramingRectSize(Size(640, 640))
    }

    /**
     * Depth-first search where the first match wins; null leaves the default framing.
     */
    private fun findBarcodeView(v: View?): DecoratedBarcodeView? {
        if (v is DecoratedBarcodeView) return v
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) findBarcodeView(v.getChildAt(i))?.let { return it }
        }
        return null
    }
}
