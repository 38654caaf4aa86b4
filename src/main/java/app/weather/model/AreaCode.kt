/*
 * Wraps an area centre code string as a CodeValue; equality and hash use only that string, and a
 * different CodeValue type holding the same string is never equal.
 */
package app.weather.model

/**
 * 区域センターコード
 */
class AreaCode(
    /**
     * 地区センターコード
     */
    override val value: String
) : CodeValue {
    override fun toString(): String {
        return value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AreaCode) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
