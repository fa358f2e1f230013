package com.jalralio.esports.core.net

import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * HTTP 客户端：Retrofit 接口 [service]、解析用的 [json]、免登录直连用的 [plain]。
 *
 * The base URL is the system property `luyi.api.base` when set, else [DEFAULT_BASE]. While the
 * property is set, a request for any other scheme/host/port (the absolute donation URLs, upload
 * hosts) is sent to the property's scheme/host/port with its path kept.
 */
object ApiClient {
    private const val DEFAULT_BASE = "https://esports.example/api/v1/"
    private const val BASE_PROPERTY = "luyi.api.base"

    /** Read on every access; [service] takes it once when first used. */
    val baseUrl: String get() = System.getProperty(BASE_PROPERTY) ?: DEFAULT_BASE

    val json: Json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        isLenient = true
        explicitNulls = false
        encodeDefaults = true
    }

    private val toBase = Interceptor { chain ->
        val req = chain.request()
        val base = System.getProperty(BASE_PROPERTY)?.toHttpUrlOrNull()
        val url = req.url
        if (base == null || (url.scheme == base.scheme && url.host == base.host && url.port == base.port)) {
            chain.proceed(req)
        } else {
            chain.proceed(req.newBuilder().url(url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()).build())
        }
    }

    /** 不带登录态的客户端（公共接口、直传上传）。 */
    val plain: OkHttpClient = OkHttpClient.Builder().addInterceptor(toBase).build()

    val service: LuyiApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(plain.newBuilder().addInterceptor(AuthInterceptor()).build())
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(LuyiApi::class.java)
}
