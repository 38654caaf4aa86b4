/*
 * Turns a column-shaped forecast, with one shared list of times and parallel value lists for each
 * area, into one row per time for each area. Each row takes the value at the time's index from
 * every value list; a missing (null) list leaves that field null.
 */
package jp.valvolix.jma.json

import app.weather.model.CodeValue
import org.threeten.bp.ZonedDateTime

internal data class ForecastTimeSeriesJsonModel(
    val areas: List<ForecastTimeSeriesAreaJsonModel>,
    val timeDefines: List<ZonedDateTime>
) {
    /**
     * One row of the pivoted data: a single time for a single area, with each value copied from
     * that area's lists at the same index.
     */
    data class ForecastTimeSeriesTimeJsonModel(
        val time: ZonedDateTime,
        val area: ForecastAreaInfoJsonModel,
        val temp: String?,
        val pop: String?,
        val weatherCode: String?,
        val weather: String?,
        val wind: String?,
        val tempMax: String?,
        val tempsMaxLower: String?,
        val tempMaxUpper: String?,
        val tempMin: String?,
        val tempMinLower: String?,
        val tempMinUpper: String?
    )

    /**
     * Matches areas by code and uses the first match only; returns null when no area matches.
     * Index access throws if a present list is shorter than timeDefines.
     */
    fun find(code: CodeValue): List<ForecastTimeSeriesTimeJsonModel>? {
        return areas.find { it.area.code == code.value }?.let { area ->
            timeDefines.mapIndexed { index, time ->
                ForecastTimeSeriesTimeJsonModel(
                    time,
                    area.area,
                    area.temps?.get(index),
                    area.pops?.get(index),
                    area.weatherCodes?.get(index),
                    area.weathers?.get(index),
                    area.winds?.get(index),
                    area.tempsMax?.get(index),
                    area.tempsMaxLower?.get(index),
                    area.tempsMaxUpper?.get(index),
                    area.tempsMin?.get(index),
                    area.tempsMinLower?.get(index),
                    area.tempsMinUpper?.get(index)
                )
            }
        }
    }
    /**
     * Covers all areas in area order, with each area's times in order; with 2 areas and 3 times it
     * returns 6 rows.
     */
    fun toList(): List<ForecastTimeSeriesTimeJsonModel> {
        return areas.flatMap { area ->
            timeDefines.mapIndexed { index, time ->
                ForecastTimeSeriesTimeJsonModel(
                    time,
                    area.area,
                    area.temps?.get(index),
                    area.pops?.get(index),
                    area.weatherCodes?.get(index),
                    area.weathers?.get(index),
                    area.winds?.get(index),
                    area.tempsMax?.get(index),
                    area.tempsMaxLower?.get(index),
                    area.tempsMaxUpper?.get(index),
                    area.tempsMin?.get(index),
                    area.tempsMinLower?.get(index),
                    area.tempsMinUpper?.get(index)
                )
            }
        }
    }
}
