package com.jalralio.esports.core.net

/** 上传结果：key 为存储键，url 为访问地址 */
data class UploadResult(val key: String, val url: String)
