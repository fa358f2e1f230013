// Stand-in for the Umeng U-Share SDK (com.umeng.socialize.media), not the SDK: plain holders of
// the share content.
package com.umeng.socialize.media

import android.content.Context

class UMImage(context: Context, val imageUrl: String)

class UMWeb(val url: String) {
    var title: String? = null
    var description: String? = null
    var thumb: UMImage? = null
        private set

    fun setThumb(image: UMImage) { thumb = image }
}
