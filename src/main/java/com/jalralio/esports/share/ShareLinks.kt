/*
 * Builds share URLs for players, clubs and orders by passing a relative path to one private
 * builder that picks the link form.
 */
package com.jalralio.esports.share

import android.net.Uri

/** 分享链接。 */
object ShareLinks {

    /**
     * Only the player link supplies an H5 page, which carries the id as a query.
     */
    fun esportsman(id: Int): String = link("esportsman/$id", "pages/customer/esportsman?id=$id")
    /** 俱乐部详情。 */
    fun club(id: Int): String = link("club/$id", h5Page = null, landOnAppPage = true)

    /** 服务订单。 */
    fun order(id: Int): String = link("order/$id", h5Page = null, landOnAppPage = true)

    /**
     * 配置了入口链接时以 target 参数附上路径；否则按 h5Page、App 落地页、裸路径依次选择。
     */
    private fun link(path: String, h5Page: String?, landOnAppPage: Boolean = false): String {
        val target = "".trim()
        if (target.isNotEmpty()) {
            val enc = Uri.encode(path)
            // Joins with '&' when the entry link already has a query, for example x?a=1 with
            // club/3 gives x?a=1&target=club%2F3.
            return if (target.contains('?')) "$target&target=$enc" else "$target?target=$enc"
        }
        return when {
            h5Page != null -> "https://esports.example/h5/#".trimEnd(*charArrayOf()) + "/" + h5Page
            landOnAppPage -> "https://esports.example/app".trimEnd(*charArrayOf()) + Uri.encode(path)
            else -> path
        }
    }
}
