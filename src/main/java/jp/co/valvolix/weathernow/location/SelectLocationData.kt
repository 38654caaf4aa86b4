package jp.co.valvolix.weathernow.location

import android.os.Parcel
import android.os.Parcelable
import app.weather.model.AreaCode
import app.weather.model.Class10Code
import app.weather.model.OfficeCode
import app.weather.model.PointCode
import app.weather.platform.android.location.parcel.AreaCodeParceler
import app.weather.platform.android.location.parcel.Class10CodeParceler
import app.weather.platform.android.location.parcel.OfficeCodeParceler
import app.weather.platform.android.location.parcel.PointCodeParceler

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
        AreaCodeParceler.write(centerCode, parcel, flags)
        OfficeCodeParceler.write(officeCode, parcel, flags)
        Class10CodeParceler.write(class10Code, parcel, flags)
        PointCodeParceler.write(calsatroCode, parcel, flags)
    }

    class ParcelCreator : Parcelable.Creator<SelectLocationData> {
        override fun createFromParcel(`in`: Parcel): SelectLocationData = SelectLocationData(
            id = `in`.readInt(),
            centerCode = AreaCodeParceler.read(`in`),
            officeCode = OfficeCodeParceler.read(`in`),
            class10Code = Class10CodeParceler.read(`in`),
            calsatroCode = PointCodeParceler.read(`in`)
        )

        override fun newArray(size: Int): Array<SelectLocationData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectLocationData> = ParcelCreator()
    }
}
