/*
 * Serializable request needing only ext; scene and kind default to img and image.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class UploadTokenReq(
    val ext: String,
    val scene: String = "img",
    val kind: String = "image",
)
