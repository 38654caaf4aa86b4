/*
 * A JmaException subtype that can only be built from a message string.
 */
package app.jma.error

class EmptyDataException(errorMessage: String): JmaException(errorMessage)
