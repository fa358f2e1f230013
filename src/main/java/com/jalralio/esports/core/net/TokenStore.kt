/*
 * Keeps the access token, the user JSON and three small UI flags as preferences in the luyiStore
 * DataStore, reached through the context stored by attach. attach must run first, because every
 * read and write uses the lateinit ctx. Reads take the first emitted snapshot and fall back to ""
 * or false when a key is absent.
 */
package com.jalralio.esports.core.net

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Access token and user-info persistence in the app's DataStore. */
object TokenStore {
    private val KEY_TOKEN = stringPreferencesKey("access_token")
    private val KEY_USER = stringPreferencesKey("user_info")
    private val KEY_PRIVACY = booleanPreferencesKey("privacy_agreed")
    private val KEY_PREF_NOTICE = booleanPreferencesKey("push_pref_notice_seen")
    // Key of the popup announcement the user last acknowledged.
    private val KEY_POPUP_NOTICE = stringPreferencesKey("popup_notice_seen_key")
    /**
     * Reading this before attach has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var ctx: Context

    /**
     * Only the application context is kept, so an Activity passed in is not retained.
     */
    fun attach(context: Context) { ctx = context.applicationContext }

    suspend fun save(token: String, userJson: String?) {
        ctx.luyiStore.edit {
            it[KEY_TOKEN] = token
            // A null userJson leaves any previously stored user JSON unchanged instead of removing
            // it.
            if (userJson != null) it[KEY_USER] = userJson
        }
    }

    suspend fun token(): String = ctx.luyiStore.data.first()[KEY_TOKEN] ?: ""

    suspend fun userJson(): String = ctx.luyiStore.data.first()[KEY_USER] ?: ""

    /** The "id" field of the stored user JSON, or 0 if missing or unparsable. */
    suspend fun userId(): Int {
        val s = userJson()
        if (s.isBlank()) return 0
        // Malformed JSON or a non-object root throws here and becomes 0; for example {"id":12}
        // gives 12, while {"name":"a"} gives 0.
        return runCatching {
            ApiClient.json.parseToJsonElement(s).jsonObject["id"]?.jsonPrimitive?.intOrNull ?: 0
        }.getOrDefault(0)
    }

    suspend fun clear() {
        // Only the session keys are removed, so the privacy and notice flags survive a logout.
        ctx.luyiStore.edit { it.remove(KEY_TOKEN); it.remove(KEY_USER) }
    }

    /**
     * Blocks the calling thread until the DataStore read finishes, for callers outside coroutines.
     */
    fun tokenBlocking(): String = runBlocking { token() }

    suspend fun privacyAgreed(): Boolean = ctx.luyiStore.data.first()[KEY_PRIVACY] ?: false

    suspend fun setPrivacyAgreed(agreed: Boolean) {
        ctx.luyiStore.edit { it[KEY_PRIVACY] = agreed }
    }

    suspend fun pushPrefNoticeSeen(): Boolean = ctx.luyiStore.data.first()[KEY_PREF_NOTICE] ?: false

    suspend fun setPushPrefNoticeSeen(seen: Boolean) {
        ctx.luyiStore.edit { it[KEY_PREF_NOTICE] = seen }
    }

    /** Last-acknowledged popup-announcement key ("" before it has ever been seen). */
    suspend fun popupNoticeSeenKey(): String = ctx.luyiStore.data.first()[KEY_POPUP_NOTICE] ?: ""

    suspend fun setPopupNoticeSeenKey(key: String) {
        ctx.luyiStore.edit { it[KEY_POPUP_NOTICE] = key }
    }
}
