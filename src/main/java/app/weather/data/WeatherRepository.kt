package app.weather.data

import android.content.Context
import android.database.SQLException
import android.util.Log
import app.calsatro.factory.createCalsatroService
import app.calsatro.factory.createForecastService
import app.jma.error.EmptyDataException
import app.jma.error.JmaException
import jp.co.valvolix.weathernow.analysis.CalsatroData
import jp.co.valvolix.weathernow.analysis.WeatherData
import jp.valvolix.weathernow.location.model.LocationData
import org.threeten.bp.LocalDate

/**
 * The screens' and widgets' door to the data layer: observations through JmaCalsatroService and
 * forecasts through JmaWeatherForecastService. get* and reload* download when the stored data is
 * stale, then read it, and a failed download leaves them reading what is stored; load* and query*
 * read what is stored. Each call blocks its thread while the services do their I/O on Dispatchers.IO.
 */
class WeatherRepository private constructor(private val context: Context) {
    enum class DataType { CALSATRO, AMEDASICON, WEATHER }

    class Request(val type: DataType, val location: LocationData)

    fun createRequest(type: DataType, location: LocationData) = Request(type, location)

    /**
     * Downloads what the request names. A failed download throws app.jma.error.NetworkException,
     * data that can't be read AnalysisException, and a database failure DatabaseException.
     */
    fun execute(request: Request) {
        val code = request.location.pointCalsatroCode
        try {
            when (request.type) {
                DataType.CALSATRO -> createCalsatroService(context).updateIfInvalidBlocking(code)
                // The observation icon is today's forecast weather, so it comes with the forecast.
                DataType.AMEDASICON, DataType.WEATHER -> createForecastService(context).updateIfInvalidBlocking(code)
            }
        } catch (e: EmptyDataException) {
            throw AnalysisException(e)
        } catch (e: SQLException) {
            throw DatabaseException(e)
        }
    }

    private fun update(type: DataType, location: LocationData) = try {
        execute(createRequest(type, location))
    } catch (e: JmaException) {
        Log.w("WeatherRepository", "Download failed, reading what is stored", e)
    }

    fun queryCalsatro(location: LocationData): CalsatroData =
        loadCalsatroData(location) ?: CalsatroData(location.pointCalsatroCode)

    /** The weather icon index of today's forecast, or null when none is stored. */
    fun queryCalsatroIcon(location: LocationData): Int? =
        loadWeatherList(location)?.firstOrNull { it.date == LocalDate.now() }?.weatherCode

    fun fetchWeathers(location: LocationData): List<WeatherData> =
        createForecastService(context).getByCalsatroCodeBlocking(location.pointCalsatroCode).map { WeatherData(it) }

    fun getCalsatroData(location: LocationData): CalsatroData {
        update(DataType.CALSATRO, location)
        return queryCalsatro(location)
    }

    fun loadCalsatroData(location: LocationData): CalsatroData? =
        createCalsatroService(context).getLatestByCodeBlocking(location.pointCalsatroCode)?.let { CalsatroData(it) }

    fun getQualityFlag(location: LocationData): Int? {
        update(DataType.AMEDASICON, location)
        return queryCalsatroIcon(location)
    }

    fun getLatestQualityFlag(location: LocationData): Int? = queryCalsatroIcon(location)

    fun getWeatherList(location: LocationData): List<WeatherData> {
        update(DataType.WEATHER, location)
        return loadWeatherList(location).orEmpty()
    }

    /** The stored forecasts, or null when none are stored for the location. */
    fun loadWeatherList(location: LocationData): List<WeatherData>? = try {
        fetchWeathers(location)
    } catch (e: JmaException) {
        null
    } catch (e: IndexOutOfBoundsException) {
        null
    }

    fun loadCalsatro(location: LocationData): CalsatroData? = loadCalsatroData(location)

    fun reloadCalsatro(location: LocationData): CalsatroData = getCalsatroData(location)

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = WeatherRepository(context.applicationContext)

        @JvmStatic
        fun get(context: Context) = getInstance(context)
    }
}
