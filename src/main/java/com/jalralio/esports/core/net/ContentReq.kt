/*
 * Serializable request wrapping a single required content string, with no default value.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class ContentReq(val content: String)
