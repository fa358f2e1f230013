package com.jalralio.esports.core

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.jalralio.esports.core.net.TokenStore
import java.util.UUID

/**
 * 设备信息（请求头用）。Reads the app context that [TokenStore.attach] keeps.
 */
object DeviceInfo {
    const val platform: String = "android"
    val systemVersion: String get() = Build.VERSION.RELEASE ?: ""

    /** versionName from the package info; the current version 12 (see AppVersionInfo) when it has none. */
    val appVersion: String
        get() = runCatching { TokenStore.ctx.packageManager.getPackageInfo(TokenStore.ctx.packageName, 0).versionName }
            .getOrNull() ?: "12"

    /** ANDROID_ID, or a stable id derived from the build when it is unavailable. */
    @SuppressLint("HardwareIds")
    fun id(): String =
        runCatching { Settings.Secure.getString(TokenStore.ctx.contentResolver, Settings.Secure.ANDROID_ID) }
            .getOrNull()?.takeIf { it.isNotBlank() }
            ?: UUID.nameUUIDFromBytes("${Build.BRAND}|${Build.MODEL}|${Build.FINGERPRINT}".toByteArray()).toString()

    fun name(): String = "${Build.MANUFACTURER ?: ""} ${Build.MODEL ?: ""}".trim()
}
