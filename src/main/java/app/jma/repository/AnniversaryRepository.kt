package app.jma.repository

import app.jma.error.EmptyDataException
import app.jma.error.NetworkException
import g.b.a.z
import m.b.a.t
import m.b.a.v.b
import java.io.IOException

class AnniversaryRepository {
    /**
     * A null fetch result becomes EmptyDataException, and each string is turned into t by t.T with
     * b.n.
     */
    fun fetchAnniversaries(): List<t> {
        val list = try {
            HttpClient.getInstance().fetchUrl<List<String>>("https://www.jma.go.jp/bosai/forecast/const/anniversary.json", z.j(List::class.java, String::class.java))
        }
        catch (e: IOException) {
            throw NetworkException(e)
        }

        if (list == null) {
            throw EmptyDataException("")
        }

        return list.map { t.T(it, b.n) }
    }
}
