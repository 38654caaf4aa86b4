/*
 * Lets parcelize carry a nullable OfficeCode as its value string, which create wraps back into an
 * OfficeCode when the parcel is read.
 */
package app.calsatro.parcel

import android.os.Parcel
import app.weather.model.OfficeCode
import kotlinx.parcelize.Parceler

/**
 * Nullable office codes round-trip; a null string is read back as null.
 */
object OfficeCodeParceler: Parceler<OfficeCode?> {

    override fun create(parcel: Parcel): OfficeCode? =
        parcel.readString()?.let { OfficeCode(it) }

    override fun OfficeCode?.write(parcel: Parcel, flags: Int) =
        parcel.writeString(this?.value)
}
