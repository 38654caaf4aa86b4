/*
 * Unchecked base exception that can be built with no argument, a message, or a wrapped cause.
 */
package app.jma.error

open class JmaException : RuntimeException {
    constructor(): super()
    constructor(errorMessage: String): super(errorMessage)
    constructor(error: Throwable): super(error)
}
