/*
 * Holds a selected location as an id and four optional codes, and lets it pass between Android
 * components as a Parcelable. Each code is written and read through its own parceler object. The
 * companion's CREATOR rebuilds instances from a Parcel.
 */
package jp.co.valvolix.weathernow.location

import android.os.Parcel
import android.os.Parcelable
import app.weather.model.AreaCode
import app.weather.model.Class10Code
import app.weather.model.OfficeCode
import app.weather.model.PointCode
import app.calsatro.parcel.AreaCodeParceler
import app.calsatro.parcel.Class10CodeParceler
import app.calsatro.parcel.OfficeCodeParceler
import app.calsatro.parcel.PointCodeParceler

/**
 * With the defaults, an instance has id 0 and all codes null; the codes can be set later.
 */
data class SelectLocationData(
    val id: Int = 0,
    var centerCode: AreaCode? = null,
    var officeCode: OfficeCode? = null,
    var class10Code: Class10Code? = null,
    var calsatroCode: PointCode? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Write order must match createFromParcel: id, then the center, office, class10 and calsatro
     * codes; any mismatch misreads every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        with(AreaCodeParceler) { centerCode.write(parcel, flags) }
        with(OfficeCodeParceler) { officeCode.write(parcel, flags) }
        with(Class10CodeParceler) { class10Code.write(parcel, flags) }
        with(PointCodeParceler) { calsatroCode.write(parcel, flags) }
    }

    class ParcelCreator : Parcelable.Creator<SelectLocationData> {
        /**
         * Reads the fields in the same order writeToParcel wrote them, so it depends on each
         * parceler's create reading back what its write produced.
         */
        override fun createFromParcel(`in`: Parcel): SelectLocationData = SelectLocationData(
            id = `in`.readInt(),
            centerCode = AreaCodeParceler.create(`in`),
            officeCode = OfficeCodeParceler.create(`in`),
            class10Code = Class10CodeParceler.create(`in`),
            calsatroCode = PointCodeParceler.create(`in`)
        )

        override fun newArray(size: Int): Array<SelectLocationData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectLocationData> = ParcelCreator()
    }
}
