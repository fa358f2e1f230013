package com.jalralio.esports.core

import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.jalralio.esports.core.net.TokenStore
import java.io.File

/**
 * 聊天图片、订单图片各用独立的 Coil 加载器，缓存分别落在 cacheDir/chat_images、cacheDir/order_images，
 * 便于「清理缓存」按类清理。Built on first use from the app context that [TokenStore.attach] keeps.
 */
object ImageLoaders {
    val chat: ImageLoader by lazy { build("chat_images") }
    val order: ImageLoader by lazy { build("order_images") }

    private fun build(dir: String): ImageLoader {
        val ctx = TokenStore.ctx
        return ImageLoader.Builder(ctx)
            .memoryCache { MemoryCache.Builder(ctx).build() }
            .diskCache { DiskCache.Builder().directory(File(ctx.cacheDir, dir)).build() }
            .build()
    }
}
