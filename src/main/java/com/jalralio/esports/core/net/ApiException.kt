package com.jalralio.esports.core.net

/** 接口错误：code 为业务码 / HTTP 状态码（本地错误为 -1），message 为可直接展示的提示。 */
class ApiException(val code: Int, override val message: String) : Exception(message)
