package jp.valvolix.jma.json

import m.b.a.t

/**
 * timeSeries is non-null but may be empty, so callers must not assume a first entry.
 */
internal data class ForecastJsonModel(
    val publishingOffice: String,
    val reportDatetime: t,
    val timeSeries: List<ForecastTimeSeriesJsonModel>
)
