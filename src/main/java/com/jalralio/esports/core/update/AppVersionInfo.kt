package com.jalralio.esports.core.update

/**
 * App 版本更新信息模型。
 */
data class AppVersionInfo(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
    val updateLog: String,
    val forceUpdate: Boolean = false,
    val fileSize: Long = 0,
    val md5: String = "",
) {
    /** 当前版本号（12）小于目标版本号时有更新 */
    val hasUpdate: Boolean get() = versionCode > 12
}
