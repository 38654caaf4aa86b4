package app.weather.model

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

data class WeatherForecastSrf(
    val officeCode: OfficeCode,
    val code: Class10Code,
    val date: LocalDate,
    val weatherCode: ReportCode,
    val precipitationProbabilities: List<NullableInt>  // 0:-6, 6:-12, 12:-18, 18:-24 の4要素
) {
    class Builder(
        val officeCode: OfficeCode,
        val code: Class10Code,
        val date: LocalDate,
        var weatherCode: ReportCode? = null,
        var precipitationProbabilities: MutablePrecipitationSlots = MutablePrecipitationSlots()
    ) {
        /**
         * Returns null unless a weather code is set and at least one slot has a probability.
         */
        fun build(): WeatherForecastSrf? {
            val weatherCode = weatherCode ?: return null
            val precipitationProbabilities = precipitationProbabilities.toList() ?: return null
            return WeatherForecastSrf(officeCode, code, date, weatherCode, precipitationProbabilities)
        }
    }

    // 1日の時間帯ごとの降水確率 (6時間毎 × 4区分)
    class MutablePrecipitationSlots(
        var midnight: NullableInt? = null,
        var sixAm: NullableInt? = null,
        var noon: NullableInt? = null,
        var sixPm: NullableInt? = null
    ) {
        fun isEmpty() = (midnight == null && sixAm == null && noon == null && sixPm == null)

        /**
         * Only hour values 0, 6, 12 and 18 set a slot; other values are ignored, and a repeat
         * overwrites the earlier value.
         */
        fun setProbability(probability: Int, time: LocalTime) {
            when(time.hour) {
                0 -> midnight = NullableInt(probability)
                6 -> sixAm =  NullableInt(probability)
                12 -> noon =  NullableInt(probability)
                18 -> sixPm =  NullableInt(probability)
            }
        }

        /**
         * Null only when all four slots are unset; otherwise unset slots become
         * NullableInt.Missing, keeping four entries in fixed order.
         */
        fun toList() = if (isEmpty()) {
            null
        } else listOf(
            midnight ?: NullableInt.Missing,
            sixAm ?: NullableInt.Missing,
            noon ?: NullableInt.Missing,
            sixPm ?: NullableInt.Missing
        )
    }
}
