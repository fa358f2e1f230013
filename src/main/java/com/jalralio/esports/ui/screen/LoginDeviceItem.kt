package com.jalralio.esports.ui.screen

/** 设备项。 */
data class LoginDeviceItem(
    val id: Int,
    val deviceName: String,
    val platform: String,
    val systemVersion: String,
    val appVersion: String,
    val loginAt: String,
    val isCurrent: Boolean,
)
