package jp.valvolix.jma.json.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import m.b.a.t
import m.b.a.v.b

class ZonedDateTimeAdapter : JsonAdapter<t>() {

    @FromJson
    override fun fromJson(reader: JsonReader): t {
        // nextString() throws on a JSON null or non-string token, so a null here fails instead of
        // returning null.
        return t.S(reader.nextString())
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: t?) {
        when (value) {
            // A null value is written as JSON null rather than skipped.
            null -> writer.nullValue()
            else -> writer.value(value.w(b.l))
        }
    }

}
