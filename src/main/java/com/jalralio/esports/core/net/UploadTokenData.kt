/*
 * Serializable holder for upload host, token, key and URL; absent fields decode as empty strings.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class UploadTokenData(
    val upload_host: String = "",
    val upload_token: String = "",
    val key: String = "",
    val url: String = "",
)
