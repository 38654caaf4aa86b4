/*
 * Holds one shared OkHttp client with fixed timeouts, and a Moshi instance that adds Kotlin
 * reflection and ZonedDateTime support. fetchUrl resolves a path through AppServer.url into a GET
 * request and hands it to fetchJson. fetchJson runs execute, then decodes a successful body into
 * the given Type.
 */
package app.jma.repository

import app.util.AppServer
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import jp.valvolix.jma.json.adapter.ZonedDateTimeAdapter
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class HttpClient {
    companion object {
        private val instance = HttpClient()

        @JvmStatic
        fun getInstance() = instance
    }

    private val client: OkHttpClient
    private val moshi: Moshi

    init {
        // The 60-second call timeout caps the whole call, including connecting, writing and
        // reading.
        client = OkHttpClient
            .Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .callTimeout(60, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .add(ZonedDateTimeAdapter())
            .build()
    }

    // Throw IOException if a network fails completely.
    fun execute(request: Request): Response = client.newCall(request).execute()
    /**
     * Returns null when it.isSuccessful is false or the body is missing; use closes the response on
     * every path.
     */
    fun <T : Any> fetchJson(request: Request, type: Type): T? = execute(request).use {
        // A non-success status returns null without reading the body, while malformed JSON still
        // throws from fromJson.
        return if (it.isSuccessful) moshi.adapter<T>(type).fromJson(it.body?.string() ?: return null)
        else null
    }
    fun <T : Any> fetchUrl(url: String, type: Type): T? = fetchJson(
        Request.Builder()
            .url(AppServer.url(url))
            .build(),
        type
    )
}
