/*
 * Serializable request body with one query string; the property name becomes its serialized key.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class ServiceChatReq(val query: String)
