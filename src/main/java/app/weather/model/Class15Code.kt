/*
 * Typed wrapper around a code string: equals and hashCode use only the string, and other CodeValue
 * types never match.
 */
package app.weather.model

class Class15Code(override val value: String) : CodeValue {
    override fun toString(): String {
        return value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Class15Code) return false

        return value == other.value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
