package app.jma.repository

import g.b.a.w
import jp.valvolix.jma.json.adapter.ZonedDateTimeAdapter
import k.a0
import k.c0
import k.e0
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class HttpClient {
    companion object {
        /**
         * One shared instance, so every repository reuses the same client and JSON setup.
         */
        private val instance = HttpClient()

        @JvmStatic
        fun getInstance() = instance
    }

    private val client: a0
    private val moshi: w

    init {
        client = a0
            .a()
            .c(30, TimeUnit.SECONDS)
            .b(60, TimeUnit.SECONDS)
            .H(30, TimeUnit.SECONDS)
            .I(30, TimeUnit.SECONDS)
            .a()
        moshi = w.a()
            .a(g.b.a.c0.a.b())
            .b(ZonedDateTimeAdapter())
            .c()
    }

    // Throw IOException if a network fails completely.
    fun execute(request: c0): e0 = client.w(request).q()
    /**
     * Returns null when it.P() is false or the body is missing; use closes the response on every
     * path.
     */
    fun <T : Any> fetchJson(request: c0, type: Type): T? = execute(request).use {
        return if (it.P()) moshi.d<T>(type).fromJson(it.a()?.b() ?: return null)
        else null
    }
    fun <T : Any> fetchUrl(url: String, type: Type): T? = fetchJson(
        c0.a()
            .f(url)
            .a(),
        type
    )
}
