/*
 * Uploads picked images and recorded voice files to a host named by a server-issued credential,
 * returning the stored key together with the credential's URL. Each upload runs on the IO
 * dispatcher. It requests a token for the file extension and scene, requires a non-blank host and
 * token, reads the whole file into memory, and posts a multipart form carrying key, token and
 * file. It then takes the key from the response JSON. Every failure surfaces as ApiException with
 * code -1 and a user-facing message.
 */
package com.jalralio.esports.core.net

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 图片上传：申请上传凭证 → 按凭证给出的上传地址直传 → 拿 key。
 */
object Uploader {
    suspend fun upload(context: Context, uri: Uri, scene: String = "img"): UploadResult = withContext(Dispatchers.IO) {
        val ext = extOf(context, uri)
        val token = apiCall { ApiClient.service.uploadToken(UploadTokenReq(ext = ext, scene = scene)) }
            ?: throw ApiException(-1, "上传凭证获取失败")
        if (token.upload_host.isBlank() || token.upload_token.isBlank()) {
            throw ApiException(-1, "上传凭证不完整，请稍后再试")
        }
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw ApiException(-1, "读取图片失败，请重新选择")
        // The resolver's MIME type wins; mimeOf only applies when it is null, e.g. ext "heif"
        // gives image/heic.
        val mime = context.contentResolver.getType(uri) ?: mimeOf(ext)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("key", token.key)
            .addFormDataPart("token", token.upload_token)
            .addFormDataPart("file", "upload.$ext", bytes.toRequestBody(mime.toMediaTypeOrNull()))
            .build()
        // Any exception from the call is replaced by a generic network message.
        val resp = try {
            ApiClient.plain.newCall(Request.Builder().url(token.upload_host).post(body).build()).execute()
        } catch (e: Exception) {
            throw ApiException(-1, "上传失败，请检查网络后重试")
        }
        val text = resp.body?.string().orEmpty()
        if (!resp.isSuccessful) throw ApiException(-1, "上传失败（${resp.code}），请稍后再试")
        // A non-JSON body or a missing "key" field yields an empty string, which the next line
        // turns into a failure.
        val key = runCatching { JSONObject(text).optString("key") }.getOrNull().orEmpty()
        if (key.isBlank()) throw ApiException(-1, "上传失败，请稍后再试")
        // The URL comes from the token, not from the upload response.
        UploadResult(key = key, url = token.url)
    }

    /** 顺序上传多张图片，返回上传结果列表。 */
    suspend fun uploadAll(context: Context, uris: List<Uri>, scene: String = "order"): List<UploadResult> =
        uris.map { upload(context, it, scene) }

    /** 上传一段语音（录制得到的本地文件），返回上传结果。 */
    suspend fun uploadVoice(file: File, scene: String = "chat"): UploadResult = withContext(Dispatchers.IO) {
        // Lowercased, e.g. "rec.M4A" gives "m4a"; a file with no extension defaults to "m4a".
        val ext = (file.extension.lowercase().ifBlank { "m4a" })
        val token = apiCall { ApiClient.service.uploadToken(UploadTokenReq(ext = ext, scene = scene, kind = "audio")) }
            ?: throw ApiException(-1, "上传凭证获取失败")
        if (token.upload_host.isBlank() || token.upload_token.isBlank()) {
            throw ApiException(-1, "上传凭证不完整，请稍后再试")
        }
        val bytes = runCatching { file.readBytes() }.getOrNull()
            ?: throw ApiException(-1, "读取录音失败，请重试")
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("key", token.key)
            .addFormDataPart("token", token.upload_token)
            .addFormDataPart("file", "voice.$ext", bytes.toRequestBody(audioMimeOf(ext).toMediaTypeOrNull()))
            .build()
        val resp = try {
            ApiClient.plain.newCall(Request.Builder().url(token.upload_host).post(body).build()).execute()
        } catch (e: Exception) {
            throw ApiException(-1, "语音上传失败，请检查网络后重试")
        }
        val text = resp.body?.string().orEmpty()
        if (!resp.isSuccessful) throw ApiException(-1, "语音上传失败（${resp.code}），请稍后再试")
        val key = runCatching { JSONObject(text).optString("key") }.getOrNull().orEmpty()
        if (key.isBlank()) throw ApiException(-1, "语音上传失败，请稍后再试")
        UploadResult(key = key, url = token.url)
    }

    /**
     * Display name "IMG_1.JPEG" gives "jpeg"; "x.backup" fails the 1–5 character pattern and falls
     * back to the MIME mapping, as does a failed query.
     */
    private fun extOf(context: Context, uri: Uri): String {
        val name = runCatching {
            context.contentResolver.query(uri, null, null, null, null)?.use { c ->
                val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (idx >= 0 && c.moveToFirst()) c.getString(idx) else null
            }
        }.getOrNull()
        val e = name?.substringAfterLast('.', "")?.lowercase()
        if (!e.isNullOrEmpty() && e.matches(Regex("[a-z0-9]{1,5}"))) return e
        return when (context.contentResolver.getType(uri)) {
            "image/png" -> "png"
            "image/webp" -> "webp"
            "image/heic", "image/heif" -> "heic"
            "image/gif" -> "gif"
            else -> "jpg"
        }
    }

    private fun mimeOf(ext: String) = when (ext) {
        "png" -> "image/png"; "webp" -> "image/webp"; "gif" -> "image/gif"; "heic", "heif" -> "image/heic"
        else -> "image/jpeg"
    }

    /**
     * Anything unlisted, including "m4a", maps to audio/mp4.
     */
    private fun audioMimeOf(ext: String) = when (ext) {
        "aac" -> "audio/aac"; "amr" -> "audio/amr"; "mp3" -> "audio/mpeg"; "wav" -> "audio/wav"; else -> "audio/mp4"
    }
}
