/*
 * Lets parcelize carry a nullable AreaCode as its value string; create must read exactly what
 * write wrote, one string per code.
 */
package app.calsatro.parcel

import android.os.Parcel
import app.weather.model.AreaCode
import kotlinx.parcelize.Parceler

/**
 * A null AreaCode is written as a null string and read back as null.
 */
object AreaCodeParceler : Parceler<AreaCode?> {
    override fun create(parcel: Parcel): AreaCode? =
        parcel.readString()?.let { AreaCode(it) }

    override fun AreaCode?.write(parcel: Parcel, flags: Int) =
        parcel.writeString(this?.value)
}
