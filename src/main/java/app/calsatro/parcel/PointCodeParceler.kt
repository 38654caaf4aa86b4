/*
 * Lets parcelize carry a nullable PointCode as its value string, which create wraps back into a
 * PointCode; write and create stay in step.
 */
package app.calsatro.parcel

import android.os.Parcel
import app.weather.model.PointCode
import kotlinx.parcelize.Parceler

/**
 * A null string in the parcel comes back as null, so absence is preserved.
 */
object PointCodeParceler : Parceler<PointCode?> {

    override fun create(parcel: Parcel): PointCode? =
        parcel.readString()?.let { PointCode(it) }

    override fun PointCode?.write(parcel: Parcel, flags: Int) =
        parcel.writeString(this?.value)
}
