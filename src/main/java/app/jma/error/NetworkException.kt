/*
 * Open JmaException subtype that always wraps an underlying Throwable as its cause.
 */
package app.jma.error

open class NetworkException(error: Throwable): JmaException(error)
