/*
 * Moshi adapter that reads a ZonedDateTime from the next JSON string and writes one back as ISO
 * offset text, or as JSON null.
 */
package jp.valvolix.jma.json.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

class ZonedDateTimeAdapter : JsonAdapter<ZonedDateTime>() {

    @FromJson
    override fun fromJson(reader: JsonReader): ZonedDateTime {
        // ZonedDateTime.parse uses the ISO zoned format, which also accepts the offset-only text
        // that toJson writes.
        return ZonedDateTime.parse(reader.nextString())
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: ZonedDateTime?) {
        when (value) {
            null -> writer.nullValue()
            else -> writer.value(value.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
        }
    }

}
