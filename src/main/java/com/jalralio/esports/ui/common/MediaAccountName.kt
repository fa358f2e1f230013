/*
 * Derives a display account name from a profile URL.
 */
package com.jalralio.esports.ui.common

/**
 * 由主页链接推出展示用的账号名：取最后一段路径（去掉查询串），没有路径时用域名，都没有时原样返回。
 */
fun mediaAccountName(url: String): String {
    val noQuery = url.substringBefore('?').substringBefore('#').trimEnd('/')
    val afterScheme = noQuery.substringAfter("://")
    val path = afterScheme.substringAfter('/', "")
    return path.substringAfterLast('/').ifBlank { afterScheme.substringBefore('/') }.ifBlank { url }
}
