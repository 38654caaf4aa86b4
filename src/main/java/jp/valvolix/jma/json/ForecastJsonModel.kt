/*
 * Pairs a publisher and ZonedDateTime report time with its time-series list.
 */
package jp.valvolix.jma.json

import org.threeten.bp.ZonedDateTime

internal data class ForecastJsonModel(
    val publishingOffice: String,
    val reportDatetime: ZonedDateTime,
    val timeSeries: List<ForecastTimeSeriesJsonModel>
)
