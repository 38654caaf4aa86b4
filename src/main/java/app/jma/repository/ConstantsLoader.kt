/*
 * Downloads the fixed reference tables for stations and forecast areas and turns each table into
 * typed domain values. Every method follows one pattern. It fetches through the shared HttpClient
 * instance, passing a Moshi type that describes the JSON shape. It rethrows an IOException as
 * NetworkException and throws EmptyDataException when the fetch yields null. The methods share no
 * state and can be called in any order.
 */
package app.jma.repository

import app.jma.error.EmptyDataException
import app.jma.error.NetworkException
import app.weather.model.AreaCenter
import app.weather.model.AreaClass10
import app.weather.model.AreaCode
import app.weather.model.AreaDefinitions
import app.weather.model.AreaOffice
import app.weather.model.AreaSrf
import app.weather.model.AreaWeek
import app.weather.model.AreaWeekRelation
import app.weather.model.Class10Code
import app.weather.model.AreaClass15 as Class15Area
import app.weather.model.Class15Code
import app.weather.model.AreaClass20 as Class20Area
import app.weather.model.Class20Code
import app.weather.model.OfficeCode
import app.weather.model.PointCalsatro
import app.weather.model.PointCode
import app.weather.model.WeekCode
import com.squareup.moshi.Types
import java.io.IOException
import jp.valvolix.jma.json.CalsatroTableJsonModel
import jp.valvolix.jma.json.AreaForecastJsonModel
import jp.valvolix.jma.json.AreaForecastWeekJsonModel
import jp.valvolix.jma.json.AreaJsonModel

class ConstantsLoader {
    /**
     * Returns a map from each station's PointCode to the Class20Code it belongs to, built by
     * wrapping every string key and value of the parsed map.
     */
    fun loadCalsatroClass20Codes() = try {
        HttpClient.getInstance()
            .fetchUrl<Map<String, String>>("http://www.weather-data.example/calsatro-class20.php", Types.newParameterizedType(Map::class.java, String::class.java, String::class.java))
    } catch (e: IOException) {
        // Only IOException is wrapped; any other exception thrown by fetchUrl propagates
        // unchanged.
        throw NetworkException(e)
    }?.map { PointCode(it.key) to Class20Code(it.value) }?.toMap() ?: throw EmptyDataException("")

    /**
     * Builds one PointCalsatro per station key. Index 0 of the lat and lon arrays holds degrees
     * and index 1 holds minutes, so [35, 41.4] becomes 35 + 41.4 / 60 = 35.69 decimal degrees.
     */
    fun loadCalsatroStations() = try {
        HttpClient.getInstance()
            .fetchUrl<Map<String, CalsatroTableJsonModel>>("https://www.jma.go.jp/bosai/calsatro/const/amedastable.json", Types.newParameterizedType(Map::class.java, String::class.java, CalsatroTableJsonModel::class.java))
    } catch (e: IOException) {
        throw NetworkException(e)
    }?.map {
        // Latitude and longitude are given as degrees and minutes
        PointCalsatro(
            PointCode(it.key),
            it.value.type,
            it.value.elems,
            it.value.kjName,
            it.value.knName,
            it.value.enName,
            it.value.lat[0] + it.value.lat[1] / 60.0,
            it.value.lon[0] + it.value.lon[1] / 60.0,
            it.value.alt
        )
    }
        ?: throw EmptyDataException("")

    /**
     * Maps the five levels of the area hierarchy, and each entry points to its parent one level
     * up: class20 to class15, class15 to class10, class10 to office, office to center. A missing
     * English name becomes an empty string. A missing parent on any level below centers throws
     * NullPointerException through !!.
     */
    fun loadAreaStructure() = try {
        HttpClient.getInstance().fetchUrl<AreaJsonModel>("https://www.jma.go.jp/bosai/common/const/area.json", AreaJsonModel::class.java)
    } catch (e: IOException) {
        throw NetworkException(e)
    }?.run {
        AreaDefinitions(
            centers = centers.map { AreaCenter(AreaCode(it.key), it.value.name, it.value.enName.orEmpty()) },
            offices = offices.map { AreaOffice(OfficeCode(it.key), it.value.name, it.value.enName.orEmpty(), AreaCode(it.value.parent!!)) },
            class10s = class10s.map { AreaClass10(Class10Code(it.key), it.value.name, it.value.enName.orEmpty(), OfficeCode(it.value.parent!!)) },
            class15s = class15s.map { Class15Area(Class15Code(it.key), it.value.name, it.value.enName.orEmpty(), Class10Code(it.value.parent!!)) },
            class20s = class20s.map { Class20Area(Class20Code(it.key), it.value.name, it.value.enName.orEmpty(), Class15Code(it.value.parent!!)) }
        )
    } ?: throw EmptyDataException("")

    /**
     * Flattens the office-keyed lists into one list of AreaSrf, copying the office key into every
     * entry. An entry without class20 gets null there, and each code in its station list becomes
     * one PointCode.
     */
    fun loadForecastAreas() = try {
        HttpClient.getInstance()
            .fetchUrl<Map<String, List<AreaForecastJsonModel>>>("https://www.jma.go.jp/bosai/forecast/const/forecast_area.json", Types.newParameterizedType(Map::class.java, String::class.java, Types.newParameterizedType(List::class.java, AreaForecastJsonModel::class.java)))
    } catch (e: IOException) {
        throw NetworkException(e)
    }?.flatMap { (officeCode, areas) ->
        areas.map { AreaSrf(OfficeCode(officeCode), Class10Code(it.class10), it.class20?.let { Class20Code(it) }, it.calsatro.map { PointCode(it) }) }
    } ?: throw EmptyDataException("")

    /**
     * Flattens the weekly tables the same way; each entry names exactly one class10 area, one week
     * code and one station.
     */
    fun loadWeekAreas() = try {
        HttpClient.getInstance()
            .fetchUrl<Map<String, List<AreaForecastWeekJsonModel>>>("https://www.jma.go.jp/bosai/forecast/const/week_area.json", Types.newParameterizedType(Map::class.java, String::class.java, Types.newParameterizedType(List::class.java, AreaForecastWeekJsonModel::class.java)))
    } catch (e: IOException) {
        throw NetworkException(e)
    }?.flatMap { (officeCode, areas) ->
        areas.map { AreaWeek(OfficeCode(officeCode), Class10Code(it.srf), WeekCode(it.week), PointCode(it.calsatro)) }
    } ?: throw EmptyDataException("")

    /**
     * Builds one AreaWeekRelation per class10 key, keeping the week codes in the order the JSON
     * lists them.
     */
    fun loadWeekAreaCodes() = try {
        HttpClient.getInstance()
            .fetchUrl<Map<String, List<String>>>("https://www.jma.go.jp/bosai/forecast/const/week_area05.json", Types.newParameterizedType(Map::class.java, String::class.java, Types.newParameterizedType(List::class.java, String::class.java)))
    } catch (e: IOException) {
        throw NetworkException(e)
    }?.map { (class10Code, weekCodes) -> AreaWeekRelation(Class10Code(class10Code), weekCodes.map { WeekCode(it) }) } ?: throw EmptyDataException("")
}
