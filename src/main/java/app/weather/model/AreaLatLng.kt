/*
 * Immutable latitude and longitude pair, compared by value as a data class.
 */
package app.weather.model

data class AreaLatLng(val latitude: Double, val longitude: Double)
