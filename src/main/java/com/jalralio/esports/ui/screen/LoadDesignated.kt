/*
 * Runs on the view model's scope: fetch one runner's detail, map its JSON fields into a
 * PublishRunner, then hand it to pickRunner. An ApiException ends the coroutine without selecting
 * anyone.
 */
package com.jalralio.esports.ui.screen

import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int_
import com.jalralio.esports.core.net.num
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** 根据 runnerId 拉陪玩详情 -> 转换为 PublishRunner -> 交给 pickRunner */
internal fun loadDesignatedRunner(runnerId: Int, vm: PublishViewModel) = with(vm) {
    viewModelScope.launch {
        // If the request raises ApiException, the launch returns early and pickRunner is never
        // called.
        val detail = try { apiCall { ApiClient.service.esportsmanDetail(runnerId) } } catch (_: ApiException) { return@launch }
        try {
            // userId comes from the argument, not the response; every other field is read from
            // detail cast to JsonObject, which is null if detail is not an object.
            val runner = detail.let { d ->
                PublishRunner(
                    userId = runnerId,
                    nickname = (d as? JsonObject).str("nickname"),
                    avatar = (d as? JsonObject).str("avatar"),
                    level = (d as? JsonObject).int_("level"),
                    available = (d as? JsonObject).bool("is_available", "available"),
                    orderCount = (d as? JsonObject).int_("order_count"),
                    ratingAvg = (d as? JsonObject).num("rating_avg"),
                )
            }
            pickRunner(runner)
        } catch (_: ApiException) { }
    }
}
