/*
 * Wraps a Double temperature reading with value-based equality.
 */
package app.weather.model

/**
 * 気温
 */
class Temperature(
    /**
     * 値
     */
    val value: Double
) {
    override fun toString(): String {
        return value.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Temperature) return false
        // compareTo, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0,
        // matching Double.hashCode below.
        if (value.compareTo(other.value) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
