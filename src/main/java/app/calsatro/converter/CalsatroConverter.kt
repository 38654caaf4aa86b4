/*
 * Converts weather value types to plain String, Double and Int forms and back, and converts dates
 * and date-times to ISO text and back. Every function is a single expression that returns null for
 * null input and otherwise wraps or unwraps one value. The class keeps no state, so the functions
 * can be called in any order. Pairs match by field: a wrapper read through its value property is
 * rebuilt by passing that same value to its constructor.
 */
package app.calsatro.converter

import app.weather.model.Class10Code
import app.weather.model.Class15Code
import app.weather.model.Class20Code
import app.weather.model.AreaCode
import app.weather.model.Humidity
import app.weather.model.NullableInt
import app.weather.model.OfficeCode
import app.weather.model.PointCode
import app.weather.model.Precipitation
import app.weather.model.Pressure
import app.weather.model.ReportCode
import app.weather.model.Snow
import app.weather.model.SunDuration
import app.weather.model.Temperature
import app.weather.model.WeekCode
import app.weather.model.WindDirection
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Open so it can be subclassed, though its functions are final and cannot be overridden.
 */
open class CalsatroConverter {
    /**
     * Uses formatter DateTimeFormatter.ISO_DATE, the same one as localDateToText, so text written by one reads back with
     * the other.
     */
    fun parseLocalDate(text: String?): LocalDate? = text?.let {
        // Malformed text throws DateTimeParseException rather than returning null, and ISO_DATE
        // also accepts a trailing offset, which the LocalDate drops.
        LocalDate.parse(it, DateTimeFormatter.ISO_DATE)
    }

    /**
     * Uses formatter DateTimeFormatter.ISO_DATE_TIME, the same one as localDateTimeToText, so stored text round-trips.
     */
    fun parseLocalDateTime(text: String?): LocalDateTime? = text?.let {
        // An offset or zone in the text is accepted but dropped from the LocalDateTime, and
        // malformed text throws DateTimeParseException.
        LocalDateTime.parse(it, DateTimeFormatter.ISO_DATE_TIME)
    }

    // String -> Value
    fun toCode(text: String?): PointCode? = text?.let { PointCode(it) }
    /**
     * Wraps the text as is; any check on it is left to the ReportCode constructor.
     */
    fun toReportCode(text: String?): ReportCode? = text?.let { ReportCode(it) }
    /**
     * valueOf needs the exact constant name and throws IllegalArgumentException for any other
     * non-null text. windDirectionToText writes that same name, so the two round-trip.
     */
    fun toWindDirection(text: String?): WindDirection? = text?.let { WindDirection.valueOf(it) }

    // Value -> Double
    fun sunDurationToDouble(value: SunDuration?): Double? = value?.value
    fun temperatureToDouble(value: Temperature?): Double? = value?.value

    // Value -> String
    fun reportCodeToText(value: ReportCode?): String? = value?.value
    /**
     * Writes name, not ordinal or toString, because toWindDirection reads it back with valueOf.
     */
    fun windDirectionToText(value: WindDirection?): String? = value?.name
    fun areaCodeToText(value: AreaCode?): String? = value?.value
    fun class10CodeToText(value: Class10Code?): String? = value?.value
    fun class15CodeToText(value: Class15Code?): String? = value?.value
    fun class20CodeToText(value: Class20Code?): String? = value?.value
    fun officeCodeToText(value: OfficeCode?): String? = value?.value
    fun weekCodeToText(value: WeekCode?): String? = value?.value

    // Double -> Value
    fun doubleToHumidity(value: Double?): Humidity? = value?.let { Humidity(it) }
    fun doubleToPrecipitation(value: Double?): Precipitation? = value?.let { Precipitation(it) }
    fun doubleToPressure(value: Double?): Pressure? = value?.let { Pressure(it) }
    fun doubleToSnow(value: Double?): Snow? = value?.let { Snow(it) }
    fun doubleToSunDuration(value: Double?): SunDuration? = value?.let { SunDuration(it) }
    fun doubleToTemperature(value: Double?): Temperature? = value?.let { Temperature(it) }

    // Value -> Double
    fun humidityToDouble(value: Humidity?): Double? = value?.value

    // Int -> Value
    fun intToNullableInt(value: Int?): NullableInt? = value?.let { NullableInt(it) }

    // Date/time -> String
    fun localDateTimeToText(value: LocalDateTime?): String? = value?.format(DateTimeFormatter.ISO_DATE_TIME)
    /**
     * Neither writer emits an offset or zone for a local value, so the text reads back to an equal
     * value through parseLocalDateTime or parseLocalDate.
     */
    fun localDateToText(value: LocalDate?): String? = value?.format(DateTimeFormatter.ISO_DATE)

    // Value -> String
    fun codeToText(value: PointCode?): String? = value?.value

    // Value -> Int
    fun nullableIntToInt(value: NullableInt?): Int? = value?.value

    // Value -> Double
    fun precipitationToDouble(value: Precipitation?): Double? = value?.value
    fun pressureToDouble(value: Pressure?): Double? = value?.value
    fun snowToDouble(value: Snow?): Double? = value?.value

    // Value <- String
    fun toAreaCode(value: String?): AreaCode? = value?.let { AreaCode(it) }
    /**
     * Like the other string readers, each wraps the text unchanged and maps null to null.
     */
    fun toClass10Code(value: String?): Class10Code? = value?.let { Class10Code(it) }
    fun toClass20Code(value: String?): Class20Code? = value?.let { Class20Code(it) }
    fun toOfficeCode(value: String?): OfficeCode? = value?.let { OfficeCode(it) }
    fun toWeekCode(value: String?): WeekCode? = value?.let { WeekCode(it) }
}
