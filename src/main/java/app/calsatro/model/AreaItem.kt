/*
 * Shared shape of area entries: a typed code and a name.
 */
package app.calsatro.model

import app.weather.model.CodeValue

interface AreaItem<T: CodeValue> {
    val code: T
    val name: String
}
