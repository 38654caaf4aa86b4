/*
 * Follows the same pattern as AreaCode: toString, equals and hashCode all use value, and only
 * another ReportCode can compare equal.
 */
package app.weather.model

class ReportCode(
    override val value: String
) : CodeValue {
    override fun toString(): String {
        return value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportCode) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
