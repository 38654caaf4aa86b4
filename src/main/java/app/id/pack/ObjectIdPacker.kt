/*
 * Packs high into the upper 16 bits and adds an objectId of 1 to 65535 below it.
 */
package app.id.pack

object ObjectIdPacker {

    fun packObjectId(high: Int, objectId: Int) : Int {
        require(objectId > 0 && objectId < 0x10000) { "objectId $objectId must be between 0 and ${0x10000}" }
        return (high shl 16) + objectId
    }
}
