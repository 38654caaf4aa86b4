/*
 * Lets parcelize store a nullable Class10Code as a single string and rebuild it by wrapping the
 * string read back into Class10Code; nothing else about the code is kept.
 */
package app.calsatro.parcel

import android.os.Parcel
import app.weather.model.Class10Code
import kotlinx.parcelize.Parceler

/**
 * Nullable codes round-trip: a null string read back yields null, not an empty code.
 */
object Class10CodeParceler : Parceler<Class10Code?> {

    override fun create(parcel: Parcel): Class10Code? =
        parcel.readString()?.let { Class10Code(it) }

    /**
     * Writes exactly one string, matching the single readString in create.
     */
    override fun Class10Code?.write(parcel: Parcel, flags: Int) =
        parcel.writeString(this?.value)
}
