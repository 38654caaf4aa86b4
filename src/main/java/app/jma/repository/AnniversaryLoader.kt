/*
 * Fetches a JSON list of date-time strings through the shared HttpClient and returns them as
 * ZonedDateTime values, in the order received.
 */
package app.jma.repository

import app.jma.error.EmptyDataException
import app.jma.error.NetworkException
import com.squareup.moshi.Types
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.io.IOException

class AnniversaryLoader {
    /**
     * A null fetch result becomes EmptyDataException, and each string is turned into ZonedDateTime by ZonedDateTime.parse with
     * DateTimeFormatter.ISO_DATE_TIME.
     */
    fun fetchAnniversaries(): List<ZonedDateTime> {
        val list = try {
            HttpClient.getInstance().fetchUrl<List<String>>("https://www.jma.go.jp/bosai/forecast/const/anniversary.json", Types.newParameterizedType(List::class.java, String::class.java))
        }
        catch (e: IOException) {
            throw NetworkException(e)
        }

        if (list == null) {
            throw EmptyDataException("")
        }

        // A string not in ISO date-time form makes parse throw, and that exception is not wrapped,
        // so one bad entry fails the whole list.
        return list.map { ZonedDateTime.parse(it, DateTimeFormatter.ISO_DATE_TIME) }
    }
}
