/*
 * Immutable server entry: numeric id, name and region, compared by value.
 */
package com.jalralio.esports.ui.screen

data class PublishServer(
    val id: Int,
    val name: String,
    val region: String
)
