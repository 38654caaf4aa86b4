/*
 * Supplies the WeatherRepositories DAOs from three separate Room databases, each stored under its
 * own file name and built lazily on first use. The two area DAOs share the jma-area database, and
 * the two forecast DAOs share jma-forecast. Holidays come from jma-holiday. Repeated calls return
 * DAOs from the same built database.
 */
package app.calsatro.dao

import android.content.Context
import androidx.room.Room
import jp.valvolix.weathernow.jma.database.JmaAreaDatabase
import jp.valvolix.weathernow.jma.database.JmaForecastDatabase
import jp.valvolix.weathernow.jma.database.JmaHolidayDatabase

class RoomWeatherRepositories(private val context: Context) : WeatherRepositories {
    /**
     * Built only when areaDao or areaMetadataDao is first called. By lazy is synchronized by
     * default, so concurrent first calls build a single database instance.
     */
    private val areaDatabase: JmaAreaDatabase by lazy {
        Room
            .databaseBuilder(context, JmaAreaDatabase::class.java, "jma-area")
            .build()
    }

    private val forecastDatabase: JmaForecastDatabase by lazy {
        Room
            .databaseBuilder(context, JmaForecastDatabase::class.java, "jma-forecast")
            .build()
    }

    private val holidayDatabase: JmaHolidayDatabase by lazy {
        Room
            .databaseBuilder(context, JmaHolidayDatabase::class.java, "jma-holiday")
            .build()
    }

    override fun areaDao(): JmaAreaWritableRepository {
        return areaDatabase.areaDao
    }

    override fun holidayRepository(): HolidayRepository {
        return holidayDatabase.holidayDao
    }

    override fun forecastRepository(): WeatherForecastRepository {
        return forecastDatabase.forecastTimeDao
    }

    override fun forecastDao(): CalsatroRepository {
        return forecastDatabase.forecastDao
    }

    override fun areaMetadataDao(): CalsatroDataSource {
        return areaDatabase.areaInfoDao
    }
}
