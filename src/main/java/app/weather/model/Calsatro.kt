/*
 * Holds one station's observations for a single time and builds them through CalsatroBuilder.
 * Callers make the builder with the station code and time, call setters for whichever values they
 * have, then call build; any value never set comes out null. Because Calsatro is a data class, two
 * records are equal only when code, date and every measurement compare equal, which for
 * Temperature means equal Double values.
 */
package app.weather.model

import org.threeten.bp.LocalDateTime

/**
 * アメダス
 */
data class Calsatro(
    /**
     * 観測所コード
     */
    val code: PointCode,
    /**
     * 日時
     */
    val date: LocalDateTime,
    /**
     * 気圧
     */
    val pressure: Pressure?,
    /**
     * 海面気圧
     */
    val normalPressure: Pressure?,
    /**
     * 気温
     */
    val temperature: Temperature?,
    /**
     * 湿度
     */
    val humidity: Humidity?,
    /**
     * 積雪
     */
    val snow: Snow?,
    /**
     * 1時間降雪
     */
    val snow1h: Snow?,
    /**
     * 6時間降雪
     */
    val snow6h: Snow?,
    /**
     * 12時間降雪
     */
    val snow12h: Snow?,
    /**
     * 24時間降雪
     */
    val snow24h: Snow?,
    /**
     * 日照時間（10分）
     */
    val sun10m: SunDuration?,
    /**
     * 日照時間（1時間）
     */
    val sun1h: SunDuration?,
    /**
     * 降水量（10分）
     */
    val precipitation10m: Precipitation?,
    /**
     * 降水量（1時間）
     */
    val precipitation1h: Precipitation?,
    /**
     * 降水量（3時間）
     */
    val precipitation3h: Precipitation?,
    /**
     * 降水量（24時間）
     */
    val precipitation24h: Precipitation?,
    /**
     * 風
     */
    val wind: Wind?
) {
    /**
     * Code and date are fixed when the builder is made. Every measurement starts as null and stays
     * null in the built Calsatro unless its setter is called.
     */
    class CalsatroBuilder(
        val code: PointCode,
        val date: LocalDateTime,
        private var pressure: Pressure? = null,
        private var normalPressure: Pressure? = null,
        private var temperature: Temperature? = null,
        private var humidity: Humidity? = null,
        private var snow: Snow? = null,
        private var snow1h: Snow? = null,
        private var snow6h: Snow? = null,
        private var snow12h: Snow? = null,
        private var snow24h: Snow? = null,
        private var sun10m: SunDuration? = null,
        private var sun1h: SunDuration? = null,
        private var precipitation10m: Precipitation? = null,
        private var precipitation1h: Precipitation? = null,
        private var precipitation3h: Precipitation? = null,
        private var precipitation24h: Precipitation? = null,
        private var wind: Wind? = null
    ) {
        /**
         * Each setter returns Unit, not the builder, so calls cannot be chained; set values one
         * statement at a time, for example inside apply.
         */
        fun setHumidity(humidity: Humidity?) {
            this.humidity = humidity
        }

        /**
         * Takes the same Pressure type as setPressure, so the compiler will not catch a sea-level
         * value passed to the wrong setter.
         */
        fun setNormalPressure(normalPressure: Pressure?) {
            this.normalPressure = normalPressure
        }

        /**
         * Passing null clears a value set earlier, so the last call before build wins;
         * setPrecipitation10m(p) followed by setPrecipitation10m(null) builds with null.
         */
        fun setPrecipitation10m(precipitation10m: Precipitation?) {
            this.precipitation10m = precipitation10m
        }

        fun setPrecipitation1h(precipitation1h: Precipitation?) {
            this.precipitation1h = precipitation1h
        }

        fun setPrecipitation24h(precipitation24h: Precipitation?) {
            this.precipitation24h = precipitation24h
        }

        fun setPrecipitation3h(precipitation3h: Precipitation?) {
            this.precipitation3h = precipitation3h
        }

        /**
         * Setters may be called in any order and any number of times; only the values held when
         * build runs reach the Calsatro.
         */
        fun setPressure(pressure: Pressure?) {
            this.pressure = pressure
        }

        fun setSnow(snow: Snow?) {
            this.snow = snow
        }

        fun setSnow12h(snow12h: Snow?) {
            this.snow12h = snow12h
        }

        fun setSnow1h(snow1h: Snow?) {
            this.snow1h = snow1h
        }

        fun setSnow24h(snow24h: Snow?) {
            this.snow24h = snow24h
        }

        fun setSnow6h(snow6h: Snow?) {
            this.snow6h = snow6h
        }

        /**
         * sun10m and sun1h share SunDuration, so the setter name is the only thing tying a value
         * to its period.
         */
        fun setSun10m(sun10m: SunDuration?) {
            this.sun10m = sun10m
        }

        fun setSun1h(sun1h: SunDuration?) {
            this.sun1h = sun1h
        }

        fun setTemperature(temperature: Temperature?) {
            this.temperature = temperature
        }

        /**
         * wind is the last argument of build; a new measurement needs a constructor parameter, a
         * setter and its own position in that argument list.
         */
        fun setWind(wind: Wind?) {
            this.wind = wind
        }

        /**
         * Arguments are passed by position. Several neighbouring fields share a type (four Snow
         * periods, four Precipitation periods, two SunDuration), so swapping two of them still
         * compiles. Each call returns a new Calsatro holding the values set so far.
         */
        fun build() = Calsatro(
            this.code,
            this.date,
            this.pressure,
            this.normalPressure,
            this.temperature,
            this.humidity,
            this.snow,
            this.snow1h,
            this.snow6h,
            this.snow12h,
            this.snow24h,
            this.sun10m,
            this.sun1h,
            this.precipitation10m,
            this.precipitation1h,
            this.precipitation3h,
            this.precipitation24h,
            this.wind
        )
    }
}
