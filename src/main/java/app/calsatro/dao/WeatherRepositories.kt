/*
 * Gives callers access to every DAO, and its companion hands out a single process-wide
 * RoomWeatherRepositories.
 */
package app.calsatro.dao

import android.annotation.SuppressLint
import android.content.Context

interface WeatherRepositories {
    fun areaMetadataDao(): CalsatroDataSource
    fun forecastDao(): CalsatroRepository
    fun forecastRepository(): WeatherForecastRepository
    fun holidayRepository(): HolidayRepository
    fun areaDao(): JmaAreaWritableRepository

    companion object Factory {
        @SuppressLint("StaticFieldLeak")
        private var instance: WeatherRepositories? = null

        /**
         * Synchronized so that concurrent first calls create only one instance. The context from
         * the first call is kept, and contexts passed later are ignored.
         */
        fun getInstance(context: Context): WeatherRepositories {
            synchronized(WeatherRepositories::class) {
                if (null == instance) {
                    instance = RoomWeatherRepositories(context)
                }

                return instance!!
            }
        }
    }
}
