/*
 * Builds the club home JSON with the promo link and media values trimmed, and sends it in a single
 * update call.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun saveHomeRequest(
    cover: String,
    promoImage: String,
    promoLink: String,
    accepting: Boolean,
    mediaImages: Map<String, String>,
    mediaNames: Map<String, String>
) = ApiClient.service.clubUpdateHome(buildJsonObject {
    put("cover", cover)
    put("promo_image", promoImage)
    put("promo_link", promoLink.trim())
    // The flag is sent as 1 or 0 rather than as a JSON boolean.
    put("accepting", if (accepting) 1 else 0)
    // Each media entry is sent as its own "media_<key>" field
    mediaImages.forEach { (k, v) -> put("media_$k", v.trim()) }
    // Media names are nested in one object, unlike the flattened media images.
    put("media_names", buildJsonObject {
        mediaNames.forEach { (k, v) -> put(k, v.trim()) }
    })
})
