/*
 * Converts app.weather.model records into this package's model types, with one extension function
 * per source type. Most copy fields one to one. Some reshape the data: an area with several point
 * codes becomes several rows, and week-code and precipitation lists are split into fixed fields.
 * Points also take a class20 code from a map the caller supplies. Import aliases resolve the class
 * names both packages share, and rows built here carry id 0.
 */
package app.calsatro.model

import app.weather.model.Calsatro
import app.weather.model.PointCalsatro as CalsatroPoint
import app.weather.model.AreaCenter
import app.weather.model.AreaClass10
import app.weather.model.AreaSrf
import app.weather.model.AreaWeek
import app.weather.model.AreaWeekRelation
import app.weather.model.AreaClass15 as Class15Area
import app.weather.model.AreaClass20 as Class20Area
import app.weather.model.Class20Code
import app.weather.model.AreaOffice as OfficeArea
import app.weather.model.PointCode
import app.weather.model.WeatherForecastSrf
import app.weather.model.WeatherForecastTemperature
import app.weather.model.WeatherForecastWeek
import app.calsatro.model.AreaCenter as CenterArea
import app.calsatro.model.AreaClass10 as Class10Area
import app.calsatro.model.AreaForecast as AreaDayForecast
import app.calsatro.model.Wind as WindData
import app.calsatro.model.WeatherForecastSrf as AreaWeatherForecastSrf
import app.calsatro.model.WeatherForecastTemperature as AreaWeatherForecastTemperature
import app.calsatro.model.WeatherForecastWeek as AreaWeatherForecastWeek
import app.calsatro.model.WeatherForecastWeekTemperature as AreaWeatherForecastWeekTemperature

/**
 * Copies every field across, so the two Calsatro types must stay in step; wind is rebuilt as
 * WindData from value and direction and stays null when the source has none.
 */
fun Calsatro.toCalsatro() = app.calsatro.model.Calsatro(
    code = code,
    date = date,
    pressure = pressure,
    normalPressure = normalPressure,
    temperature = temperature,
    humidity = humidity,
    snow = snow,
    snow1h = snow1h,
    snow6h = snow6h,
    snow12h = snow12h,
    snow24h = snow24h,
    sun10m = sun10m,
    sun1h = sun1h,
    precipitation10m = precipitation10m,
    precipitation1h = precipitation1h,
    precipitation3h = precipitation3h,
    precipitation24h = precipitation24h,
    wind = wind?.let { WindData(it.value, it.direction) }
)

fun AreaCenter.toAreaCenter() = CenterArea(
    code = code,
    name = name,
    nameEn = nameEn,
)

fun AreaClass10.toAreaClass10() = Class10Area(
    code = code,
    name = name,
    nameEn = nameEn,
    parentCode = parentCode,
)

/**
 * The source is aliased as Class15Area, so the unqualified AreaClass15 here is this package's
 * class; the same holds for AreaClass20 and AreaOffice below.
 */
fun Class15Area.toAreaClass15() = AreaClass15(
    code = code,
    name = name,
    nameEn = nameEn,
    parentCode = parentCode,
)

fun Class20Area.toAreaClass20() = AreaClass20(
    code = code,
    name = name,
    nameEn = nameEn,
    parentCode = parentCode,
)

/**
 * Keeps only the three area codes; the point codes go through toAreaForecastCalsatroList instead.
 */
fun AreaSrf.toAreaForecast() = AreaDayForecast(
    officeCode = officeCode,
    class10Code = class10Code,
    class20Code = class20Code,
)

/**
 * One row per point code: codes [A, B] yield two rows sharing the office and class10 codes, and an
 * empty list yields none.
 */
fun AreaSrf.toAreaForecastCalsatroList() = pointCalsatroCodes.map {
    AreaForecastCalsatro(
        id = 0,
        officeCode = officeCode,
        class10Code = class10Code,
        pointCalsatroCode = it,
    )
}

fun AreaWeek.toAreaForecastWeek() = AreaForecastWeek(
    id = 0,
    officeCode = officeCode,
    srfCode = srfCode,
    weekCode = weekCode,
    pointCalsatroCode = pointCalsatroCode,
)

/**
 * Needs at least one week code, because weekCodes[0] throws on an empty list; with two codes
 * weekCode2 is null, and codes past the third are dropped.
 */
fun AreaWeekRelation.toAreaForecastWeekRelation() = AreaForecastWeekRelation(
    class10Code = class10Code,
    weekCode0 = weekCodes[0],
    weekCode1 = weekCodes.getOrNull(1),
    weekCode2 = weekCodes.getOrNull(2),
)

fun OfficeArea.toAreaOffice() = AreaOffice(
    code = code,
    name = name,
    nameEn = nameEn,
    parentCode = parentCode,
)

/**
 * The class20 code is looked up by point code, and a point missing from the map gets a Class20Code
 * built from an empty string rather than failing.
 */
fun CalsatroPoint.toPointCalsatro(mapping: Map<PointCode, Class20Code>) = PointCalsatro(
    code = code,
    class20Code = mapping[code] ?: Class20Code(""),
    type = type,
    elements = elements,
    name = name,
    nameKana = nameKana,
    nameEn = nameEn,
    latitude = latitude,
    longitude = longitude,
    altitude = altitude,
    feature = PointCalsatroFeature(elements),
)

/**
 * Reads indexes 0 to 3, so fewer than four probabilities throws and any extra are ignored.
 */
fun WeatherForecastSrf.toWeatherForecastSrf() = AreaWeatherForecastSrf(
    code = code,
    date = date,
    weatherCode = weatherCode,
    precipitationProbability0 = precipitationProbabilities[0],
    precipitationProbability1 = precipitationProbabilities[1],
    precipitationProbability2 = precipitationProbabilities[2],
    precipitationProbability3 = precipitationProbabilities[3],
)

fun WeatherForecastTemperature.toWeatherForecastTemperature() = AreaWeatherForecastTemperature(
    code = code,
    date = date,
    min = min,
    max = max,
)

/**
 * Keeps the single precipitationProbability as it is, unlike the daily form, which splits out
 * four.
 */
fun WeatherForecastWeek.toWeatherForecastWeek() = AreaWeatherForecastWeek(
    code = code,
    date = date,
    weatherCode = weatherCode,
    precipitationProbability = precipitationProbability,
)

/**
 * Same fields as toWeatherForecastTemperature, but builds the weekly temperature type.
 */
fun WeatherForecastTemperature.toWeatherForecastWeekTemperature() = AreaWeatherForecastWeekTemperature(
    code = code,
    date = date,
    min = min,
    max = max,
)
