/*
 * Sends a kick request for one member of a conversation and shows a toast with the outcome. On
 * success it reloads the member list into the caller's Compose states through loadChannelMembers.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.ui.common.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject

/**
 * Remove [uid] from the channel and reload the member list; [busyUid] is cleared afterwards.
 */
internal suspend fun kickMemberAction(
    context: Context,
    convNo: String,
    uid: Int,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    members: MutableState<List<JsonObject>>,
    canManage: MutableState<Boolean>,
    isOwner: MutableState<Boolean>,
    busyUid: MutableIntState,
) {
    try {
        apiCall { ApiClient.service.imKick(jsonBody("conv_no" to convNo, "user_id" to uid)) }
        toast(context, "已移除该成员")
        // Reloads only after the kick succeeds, so members, canManage and isOwner reflect the new
        // roster.
        loadChannelMembers(scope, context, loading, convNo, members, canManage, isOwner)
    } catch (e: ApiException) {
        // Uses a fixed failure text when the exception carries no message.
        toast(context, e.message ?: "移除失败")
    } finally {
        // Runs whether the call succeeds or throws, so the busy marker is always reset to 0.
        busyUid.intValue = 0
    }
}
