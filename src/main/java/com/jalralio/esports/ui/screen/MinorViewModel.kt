/*
 * Backs the minor-protection screen with Compose-observable state. load reads the current mode,
 * and setMode switches it with a password. submitRefund and submitFeedback upload images before
 * posting a form. Each action launches in viewModelScope, reports its outcome through the caller's
 * onDone callback and puts any user-facing message in flash. loading is set only by load, while
 * busy is set by the other three methods and cleared in their finally blocks, so it drops after
 * both success and an ApiException.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.MinorModeReq
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.jsonBody
import kotlinx.coroutines.launch

// ─── ViewModel ──────────────────────────────────────────────────────────

class MinorViewModel : ViewModel() {
    /**
     * Starts true, so loading stays true until the first load call finishes.
     */
    var loading by mutableStateOf(true); private set
    var enabled by mutableStateOf(false); private set
    var passwordSet by mutableStateOf(false); private set
    var busy by mutableStateOf(false); private set
    /**
     * Holds the latest server error, validation text or success text, and it is the only state
     * field with a public setter.
     */
    var flash by mutableStateOf<String?>(null)

    fun load() {
        loading = true
        viewModelScope.launch {
            try {
                val j = apiCall { ApiClient.service.minorMode() }
                enabled = j.bool("enabled")
                // Passes both key spellings to bool, the same as setMode does, so both methods
                // read passwordSet the same way.
                passwordSet = j.bool("password_set", "passwordSet")
            } catch (e: ApiException) { flash = e.message }
            finally { loading = false }
        }
    }

    /** 开启/关闭防沉迷。 */
    fun setMode(enable: Boolean, password: String, onDone: (Boolean) -> Unit) {
        busy = true
        viewModelScope.launch {
            try {
                // enabled and passwordSet are taken from the response, not from the arguments, so
                // the state shows what the server reports.
                val j = apiCall { ApiClient.service.setMinorMode(MinorModeReq(enable, password)) }
                enabled = j.bool("enabled")
                passwordSet = j.bool("password_set", "passwordSet")
                // onDone(true) runs only after both state fields are updated; on failure,
                // onDone(false) follows the flash message.
                onDone(true)
            } catch (e: ApiException) {
                flash = e.message; onDone(false)
            } finally { busy = false }
        }
    }

    fun submitRefund(
        context: Context, amount: String, guardianName: String, contact: String,
        recharge: List<Uri>, guardianId: List<Uri>, relation: List<Uri>,
        onDone: (Boolean) -> Unit,
    ) {
        // For example, "12.5" passes, while "0", "-3" and "abc" (which parses to null) are
        // rejected. The checks run in order, and the first failure sets flash and returns without
        // setting busy or calling onDone.
        val amt = amount.toDoubleOrNull()
        if (amt == null || amt <= 0) { flash = "请填写正确的退款金额"; return }
        if (guardianName.isBlank()) { flash = "请填写监护人姓名"; return }
        if (recharge.isEmpty()) { flash = "请上传充值记录截图"; return }
        if (guardianId.isEmpty()) { flash = "请上传监护人身份证照片"; return }
        if (relation.isEmpty()) { flash = "请上传关系证明（户口簿页）"; return }
        busy = true
        viewModelScope.launch {
            try {
                // The three image groups upload one after another, each awaited before the next
                // starts, and only their url values are kept.
                val r = Uploader.uploadAll(context, recharge, "img").map { it.url }
                val g = Uploader.uploadAll(context, guardianId, "img").map { it.url }
                val rel = Uploader.uploadAll(context, relation, "img").map { it.url }
                apiCall {
                    // amount is sent as the original string, not the parsed amt.
                    ApiClient.service.submitMinorRefund(jsonBody(
                        "amount" to amount,
                        "guardian_name" to guardianName,
                        "contact_phone" to contact,
                        "recharge_images" to r,
                        "guardian_id_images" to g,
                        "relation_images" to rel,
                    ))
                }
                flash = "申请已提交，审核通过后原路退回（仅限未消费金额）"; onDone(true)
            } catch (e: ApiException) {
                flash = e.message; onDone(false)
            } finally { busy = false }
        }
    }

    /** 提交防沉迷相关反馈，type 固定为 minor。 */
    fun submitFeedback(context: Context, content: String, contact: String, images: List<Uri>,
                       onDone: (Boolean) -> Unit) {
        if (content.isBlank()) { flash = "请填写反馈内容"; return }
        busy = true
        viewModelScope.launch {
            try {
                // Images are optional here, so an empty list skips the uploader and an empty list
                // is sent.
                val urls = if (images.isEmpty()) emptyList()
                           else Uploader.uploadAll(context, images, "img").map { it.url }
                apiCall {
                    ApiClient.service.submitFeedback(jsonBody(
                        "type" to "minor",
                        "content" to content,
                        "contact" to contact,
                        "images" to urls,
                    ))
                }
                flash = "反馈已提交，我们会尽快处理"; onDone(true)
            } catch (e: ApiException) {
                flash = e.message; onDone(false)
            } finally { busy = false }
        }
    }
}
