/*
 * Builds one day's ten-minute observation series for a point. fetchObservations downloads up to
 * eight three-hour JSON files and merges their entries into one map keyed by timestamp text. It
 * then walks the 144 ten-minute slots of the day and turns each entry it finds into a Calsatro
 * through the builder. Every measurement is a [value, flag] list that pairToNullable reduces to a
 * value or null before it is wrapped in its unit type. The companion's formatters are shared by
 * all instances: one names the files, the other matches the entry keys.
 */
package app.jma.repository

import app.jma.error.NetworkException
import app.weather.model.Calsatro
import app.weather.model.PointCode
import app.weather.model.Precipitation
import app.weather.model.Pressure
import app.weather.model.Snow
import app.weather.model.SunDuration
import app.weather.model.Temperature
import app.weather.model.Humidity
import app.weather.model.Wind
import app.weather.model.WindDirection
import com.squareup.moshi.Types
import jp.valvolix.jma.json.CalsatroJsonModel
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter
import java.io.IOException

class CalsatroLoader {
    /**
     * Both formatters are immutable and shared. For the 03:00 block hourFormatter gives the date
     * digits followed by _03; for the 03:10 slot timeFormatter gives the date digits followed by
     * 031000.
     */
    companion object {
        /**
         * 日付/時を表す時刻をStringにマッピングする際のレイアウト。
         */
        private val hourFormatter = DateTimeFormatter.ofPattern("yyyyMMdd_HH")

        /**
         * 日付/時/分/秒を表す時刻をStringにマッピングする際のレイアウト。
         */
        private val timeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")
    }

    /**
     * Returns the records for one point on one day, in time order, dropping slots with no data.
     * Any IOException becomes NetworkException.
     */
    fun fetchObservations(code: PointCode, date: LocalDate): List<Calsatro> {
        // Read once, so every block is checked against the same instant.
        val currentTime = LocalDateTime.now()

        // Only the download and merge sit inside try; errors from turning values into records
        // below are not converted to NetworkException.
        val records = try {
            // Eight blocks starting at 00, 03, ..., 21. Only blocks passing it.isBefore(currentTime) are
            // requested, and each URL is named by the block start formatted with hourFormatter.
            val urlList = (0..23 step 3)
                .map { LocalDateTime.of(date, LocalTime.of(it, 0, 0, 0)) }
                .filter { it.isBefore(currentTime) }
                .map { "https://www.jma.go.jp/bosai/calsatro/data/point/$code/${it.format(hourFormatter)}.json" }

            // Merged across files; a key repeated in a later file overwrites the earlier value.
            val records = mutableMapOf<String, CalsatroJsonModel>()

            // Worked case: for the current day at 10:20, blocks 00, 03, 06 and 09 start earlier
            // and are fetched, and 12 onwards are not. A past day fetches all eight and a future
            // day none, which ends in an empty list. isBefore is strict, so at exactly 09:00 the
            // 09 block is skipped.
            for (it in urlList) {
                // A null result adds nothing, so one missing file does not fail the whole day.
                val response = HttpClient.getInstance().fetchUrl<Map<String, CalsatroJsonModel>>(it, Types.newParameterizedType(Map::class.java, String::class.java, CalsatroJsonModel::class.java))
                // Inside forEach, it is a map entry, shadowing the URL of the loop.
                response?.forEach {
                    records[it.key] = it.value
                }
            }
            records
        }
        catch (e: IOException) {
            // Records already fetched are discarded when any file fails.
            throw NetworkException(e)
        }

        // 24 hours times 6 ten-minute slots gives 144 candidate keys, 00:00 to 23:50.
        val keys = (0..23)
            .flatMap {
                // hour is saved because the inner lambda's it would otherwise hide the outer one.
                val hour = it
                (0..50 step 10)
                    .map { LocalTime.of(hour, it, 0, 0) }
            }
            .map { LocalDateTime.of(date, it) }

        // Slots are read in clock order, so the result is time-ordered whatever order the files
        // came in; an entry keyed at a minute that is not a multiple of ten, such as 03:15, is
        // never read.
        return keys
            .map {
                // The lookup needs an exact string match with timeFormatter, and the seconds are
                // always 00.
                records[it.format(timeFormatter)]
                    ?.let { model ->
                        // Pairにする変数: (1つ目のデータ, 2つ目のデータが存在するかどうかのフラグ)
                        val pressure = model.pressure?.let { pairToNullable(it) }?.let { Pressure(it) }
                        // Each line here follows one chain: a missing list gives null, a null flag
                        // gives null, and otherwise the first element is wrapped, so pressure
                        // [1013.2, 0] becomes a Pressure of 1013.2.
                        val normalPressure = model.normalPressure?.let { pairToNullable(it) }?.let { Pressure(it) }
                        val temperature = model.temp?.let { pairToNullable(it) }?.let { Temperature(it) }
                        val humidity = model.humidity?.let { pairToNullable(it) }?.let { Humidity(it) }
                        val snow = model.snow?.let { pairToNullable(it) }?.let { Snow(it) }
                        val snow1h = model.snow1h?.let { pairToNullable(it) }?.let { Snow(it) }
                        val snow6h = model.snow6h?.let { pairToNullable(it) }?.let { Snow(it) }
                        val snow12h = model.snow12h?.let { pairToNullable(it) }?.let { Snow(it) }
                        val snow24h = model.snow24h?.let { pairToNullable(it) }?.let { Snow(it) }
                        val sun10m = model.sun10m?.let { pairToNullable(it) }?.let { SunDuration(it) }
                        val sun1h = model.sun1h?.let { pairToNullable(it) }?.let { SunDuration(it) }
                        val precipitation10m = model.precipitation10m?.let { pairToNullable(it) }?.let { Precipitation(it) }
                        val precipitation1h = model.precipitation1h?.let { pairToNullable(it) }?.let { Precipitation(it) }
                        val precipitation3h = model.precipitation3h?.let { pairToNullable(it) }?.let { Precipitation(it) }
                        val precipitation24h = model.precipitation24h?.let { pairToNullable(it) }?.let { Precipitation(it) }

                        // Wind is only kept if its direction also resolves.
                        val wind = model.wind?.let { pairToNullable(it) }
                        // Matching uses ==, so the JSON value must equal an enum code in both type
                        // and value.
                        val windDirection = model.windDirection?.let { pairToNullable(it) }?.let {
                            // An unknown direction code gives null, so the wind is dropped.
                            WindDirection.values().firstOrNull { m -> m.code == it }
                        }

                        // The record gets the point code and the slot time, not the JSON key, so
                        // its time is always on a ten-minute mark.
                        val builder = Calsatro.CalsatroBuilder(code, it)
                        builder.setPressure(pressure)
                        builder.setNormalPressure(normalPressure)
                        builder.setTemperature(temperature)
                        builder.setHumidity(humidity)
                        builder.setSnow(snow)
                        builder.setSnow1h(snow1h)
                        builder.setSnow6h(snow6h)
                        builder.setSnow12h(snow12h)
                        builder.setSnow24h(snow24h)
                        builder.setSnow1h(snow1h)
                        builder.setSun10m(sun10m)
                        builder.setSun1h(sun1h)
                        builder.setPrecipitation10m(precipitation10m)
                        builder.setPrecipitation1h(precipitation1h)
                        builder.setPrecipitation3h(precipitation3h)
                        builder.setPrecipitation24h(precipitation24h)
                        // Speed without a direction, or a direction without a speed, leaves wind
                        // unset.
                        if (wind != null && windDirection != null) builder.setWind(Wind(wind, windDirection))
                        // A slot whose entry has every field null or unflagged still produces a
                        // record, just with no values set.
                        builder.build()
                    }
            }
            .filterNotNull()
            .toList()
    }

    /**
     * Each field is a list of [value, flag]. The value is kept only if the second element is
     * non-null: [3.2, 0] gives 3.2, [3.2, null] gives null. A list shorter than two throws.
     */
    private fun <T : Any> pairToNullable(pair: List<T?>): T? {
        // 2つ目のデータが存在するなら信頼できるデータ
        val exists = pair[1] != null
        // そのデータ
        val value = pair[0]

        // The flag's own value is never read; [null, 0] also gives null because the value itself
        // is null.
        return if (exists) { value } else null
    }
}
