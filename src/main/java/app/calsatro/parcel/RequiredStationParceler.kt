/*
 * Lets Parcelize write a PointCode to a Parcel as its string value and read it back.
 */
package app.calsatro.parcel

import android.os.Parcel
import app.weather.model.PointCode
import kotlinx.parcelize.Parceler

object RequiredStationParceler : Parceler<PointCode> {

    /**
     * A null string read back throws IllegalStateException instead of yielding a null code.
     */
    override fun create(parcel: Parcel): PointCode =
        parcel.readString()?.let { PointCode(it) } ?: throw IllegalStateException()

    override fun PointCode.write(parcel: Parcel, flags: Int) =
        parcel.writeString(this.value)
}
