/*
 * Common contract for the code wrappers, exposing the underlying code string as value.
 */
package app.weather.model

interface CodeValue {
    val value: String
}
