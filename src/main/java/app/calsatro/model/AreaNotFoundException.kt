/*
 * Marker exception with no fields of its own, a JmaException subclass.
 */
package app.calsatro.model

import app.jma.error.JmaException

class AreaNotFoundException: JmaException()
