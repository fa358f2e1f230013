/*
 * Loads and submits the review for one order through ApiClient, and exposes Compose state for a
 * screen to read. load sets loading, clears error, then parseReview turns the reply into existing
 * or null. submit rejects scores below 1 with a flash message; otherwise it sends the fields as
 * JSON, sets flash and calls onDone. Both run in viewModelScope and catch only ApiException.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class ReviewViewModel : ViewModel() {

    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var existing by mutableStateOf<ReviewInfo?>(null); private set
    var submitting by mutableStateOf(false); private set
    /**
     * Unlike the other fields this one can be set from outside, and submit overwrites it with each
     * outcome.
     */
    var flash by mutableStateOf<String?>(null)

    fun load(orderId: Int) {
        loading = true; error = null
        viewModelScope.launch {
            try {
                val raw = apiCall { ApiClient.service.orderReviews(orderId) }
                existing = parseReview(raw)
            } catch (e: ApiException) {
                error = e.message
            } finally {
                loading = false
            }
        }
    }

    fun submit(orderId: Int, score: Int, tags: List<String>, content: String, onDone: () -> Unit) {
        // A score of 0 or less returns here before any request, so submitting never becomes true.
        if (score < 1) { flash = "请先选择评分"; return }
        submitting = true
        viewModelScope.launch {
            try {
                apiCall {
                    ApiClient.service.submitReview(
                        jsonBody(
                            "order_id" to orderId,
                            "score" to score,
                            "tags" to tags,
                            "content" to content,
                        )
                    )
                }
                flash = "评价已提交"
                // onDone runs only after the request succeeds; on ApiException it is skipped and
                // the message goes to flash.
                onDone()
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                submitting = false
            }
        }
    }

    // The review may come back as the object itself, wrapped under "review", or as a page list
    private fun parseReview(raw: JsonElement): ReviewInfo? {
        val o: JsonObject = when {
            // An object carrying score or id is taken as the review itself.
            raw is JsonObject && (raw.containsKey("score") || raw.containsKey("id")) -> raw
            raw is JsonObject -> raw.obj("review") ?: raw.pageList().firstOrNull()
            else -> raw.pageList().firstOrNull()
        } ?: return null
        val score = o.int("score")
        // A score of 0 or below counts as no review, so existing becomes null.
        if (score <= 0) return null
        return ReviewInfo(score, o.str("content"), o.str("created_at"))
    }
}
