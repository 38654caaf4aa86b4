/*
 * Downloads one office's forecast JSON and folds it into a WeatherForecast through a
 * WeatherForecastBuilder. The first list element feeds the short-range maps (weather codes,
 * precipitation probabilities and temperatures), and the second feeds the weekly maps. Each
 * timeSeries entry is keyed by its date plus an area code, and the code's type matches the map:
 * Class10Code for short-range weather, PointCode for temperatures and WeekCode for weekly weather.
 * A network failure becomes NetworkException, and a null result becomes EmptyDataException.
 */
package app.jma.repository

import app.jma.error.EmptyDataException
import app.jma.error.NetworkException
import app.weather.model.NullableInt
import app.weather.model.OfficeCode
import app.weather.model.PointCode
import app.weather.model.ReportCode
import app.weather.model.Class10Code
import app.weather.model.Temperature
import app.weather.model.WeatherForecast
import app.weather.model.WeatherForecastSrf
import app.weather.model.WeatherForecastTemperature
import app.weather.model.WeatherForecastWeek
import app.weather.model.WeekCode
import com.squareup.moshi.Types
import java.io.IOException
import jp.valvolix.jma.json.ForecastJsonModel

class ForecastLoader {
    /**
     * The office code is inserted into the request path and is also copied into every builder
     * created below.
     */
    fun loadForecast(officeCode: OfficeCode) =
        try {
            HttpClient.getInstance()
                .fetchUrl<List<ForecastJsonModel>>("https://www.jma.go.jp/bosai/forecast/data/forecast/${officeCode}.json", Types.newParameterizedType(List::class.java, ForecastJsonModel::class.java))
        } catch (e: IOException) {
            throw NetworkException(e)
        }?.let { forecast ->
            WeatherForecast.WeatherForecastBuilder().also { builder ->
                forecast[0].timeSeries[0].toList().forEach { timeSeriesTime ->
                    val key = WeatherForecast.MutableKey(timeSeriesTime.time.toLocalDate(), Class10Code(timeSeriesTime.area.code))
                    // Thanks to getOrPut, the weather-code series and the probability series below
                    // fill the same builder for a given date and area, whichever series creates it
                    // first.
                    builder.srf.getOrPut(key) {
                        WeatherForecastSrf.Builder(officeCode, key.code, key.date)
                    }.apply {
                        // A null code leaves any value already on the builder untouched.
                        timeSeriesTime.weatherCode?.let { weatherCode = ReportCode(it) }
                    }
                }
                // Entries whose pop is missing or is not an integer are dropped before any builder
                // is made: "30" yields 30, while an empty string yields nothing.
                forecast[0].timeSeries[1].toList().mapNotNull { timeSeriesTime -> timeSeriesTime.pop?.toIntOrNull()?.let { timeSeriesTime to it } }
                    .forEach { (timeSeriesTime, probability) ->
                        val key = WeatherForecast.MutableKey(timeSeriesTime.time.toLocalDate(), Class10Code(timeSeriesTime.area.code))
                        builder.srf.getOrPut(key) {
                            WeatherForecastSrf.Builder(officeCode, key.code, key.date)
                        }.precipitationProbabilities
                            .setProbability(probability, timeSeriesTime.time.toLocalTime())
                    }
                // Temperature entries alternate: even indices are minimums, odd indices maximums
                forecast[0].timeSeries[2].toList().forEachIndexed { index, timeSeriesTime ->
                    timeSeriesTime.temp?.toDoubleOrNull()?.let { temp ->
                        val key = WeatherForecast.MutableKey(timeSeriesTime.time.toLocalDate(), PointCode(timeSeriesTime.area.code))
                        // Parity comes from the entry's position in the whole series and is
                        // counted before the temperature check. An unparseable entry is therefore
                        // skipped without shifting later ones: values 5 and 12 at indices 0 and 1
                        // set a minimum of 5.0 and a maximum of 12.0.
                        builder.srfTemperature.getOrPut(key) {
                            WeatherForecastTemperature.Builder(officeCode, key.code, key.date)
                        }.run {
                            when {
                                index % 2 == 0 -> minTemperature = Temperature(temp)
                                else -> maxTemperature = Temperature(temp)
                            }
                        }
                    }
                }
                // Unlike the short-range series, weekly entries still get a builder when both the
                // weather code and the probability are missing.
                forecast[1].timeSeries[0].toList().forEach { timeSeriesTime ->
                    val key = WeatherForecast.MutableKey(timeSeriesTime.time.toLocalDate(), WeekCode(timeSeriesTime.area.code))
                    // Plain assignment, so a repeated date and week code replaces the earlier
                    // builder. A missing probability becomes NullableInt.Missing.
                    builder.week[key] = WeatherForecastWeek.Builder(officeCode, key.code, key.date,
                        timeSeriesTime.weatherCode?.let(::ReportCode), timeSeriesTime.pop?.toIntOrNull()?.let(::NullableInt) ?: NullableInt.Missing)
                }
                forecast[1].timeSeries[1].toList().forEach { timeSeriesTime ->
                    val key = WeatherForecast.MutableKey(timeSeriesTime.time.toLocalDate(), PointCode(timeSeriesTime.area.code))
                    // This is plain assignment as well, so a later entry with the same date and
                    // station replaces the earlier one. A missing or non-numeric tempMin or
                    // tempMax stays null.
                    builder.weekTemperature[key] = WeatherForecastTemperature.Builder(officeCode, key.code, key.date,
                        timeSeriesTime.tempMin?.toDoubleOrNull()?.let(::Temperature),
                        timeSeriesTime.tempMax?.toDoubleOrNull()?.let(::Temperature))
                }
            }.build()
        } ?: throw EmptyDataException("")
}
