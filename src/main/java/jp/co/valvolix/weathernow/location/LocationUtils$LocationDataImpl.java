/*
 * Holds one location row: its slot id in the selected list, the joined calsatro, forecast and
 * prefecture fields, and two refresh counts. LocationUtils fills the package-private fields
 * straight from cursor columns. The object then travels by Parcel, is copied per slot through
 * getAt, and is written back with toContentValues. Several getters return a field with a different
 * name, so go by the mapping noted below, not by the getter names.
 */
package jp.co.valvolix.weathernow.location;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

class LocationUtils$LocationDataImpl implements LocationData {
    public static final Parcelable.Creator CREATOR = new LocationDataImplCreator();
    int calsatroId;
    String calsatroName;
    String calsatroLatin;
    int dayIndex;
    int dayNumber;
    String displayName;
    int forecastId;
    /**
     * The only field set by a constructor and the only final one. Another slot needs a new object
     * from copyWithLocationId; LocationUtils uses -100 for the positioned entry.
     */
    final int locationId;
    String locationLatin;
    int prefectureId;
    int spareValue;
    int weekNumber;
    int refreshCalsatro;
    int refreshWeather;

    public LocationUtils$LocationDataImpl(int locationId) {
        this.locationId = locationId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values are positional,
     * so changing one side without the other shifts every later value.
     */
    public LocationUtils$LocationDataImpl(Parcel parcel) {
        locationId = parcel.readInt();
        calsatroName = parcel.readString();
        calsatroLatin = parcel.readString();
        displayName = parcel.readString();
        locationLatin = parcel.readString();
        calsatroId = parcel.readInt();
        forecastId = parcel.readInt();
        spareValue = parcel.readInt();
        prefectureId = parcel.readInt();
        weekNumber = parcel.readInt();
        dayNumber = parcel.readInt();
        dayIndex = parcel.readInt();
        refreshCalsatro = parcel.readInt();
        refreshWeather = parcel.readInt();
    }

    @Override
    public LocationData getAt(int locationId) {
        // Unlike the placeholders, returns a new copy that keeps every field and replaces only
        // locationId. For example, getAt(3) on slot 1 gives the same contents for slot 3.
        return copyWithLocationId(locationId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locationId);
        dest.writeString(calsatroName);
        dest.writeString(calsatroLatin);
        dest.writeString(displayName);
        dest.writeString(locationLatin);
        dest.writeInt(calsatroId);
        dest.writeInt(forecastId);
        dest.writeInt(spareValue);
        dest.writeInt(prefectureId);
        dest.writeInt(weekNumber);
        dest.writeInt(dayNumber);
        dest.writeInt(dayIndex);
        dest.writeInt(refreshCalsatro);
        dest.writeInt(refreshWeather);
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Same as getAt with the current locationId, so the copy equals this object.
     */
    public LocationUtils$LocationDataImpl copy() {
        return copyWithLocationId(locationId);
    }

    /**
     * Only locationId and calsatroId are stored. Names and forecast fields come back through the
     * joins on calsatroId when the row is read. The capacity of 6 is only an initial size.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues(6);
        contentValues.put("locationId", locationId);
        contentValues.put("calsatroId", calsatroId);
        return contentValues;
    }

    /**
     * Copies each field one by one; the strings are shared references, which is harmless because
     * they are immutable. Any new field must be copied here too, or copy and getAt will drop it.
     */
    public LocationUtils$LocationDataImpl copyWithLocationId(int locationId) {
        LocationUtils$LocationDataImpl dataImpl = new LocationUtils$LocationDataImpl(locationId);
        dataImpl.calsatroName = this.calsatroName;
        dataImpl.calsatroLatin = this.calsatroLatin;
        dataImpl.displayName = this.displayName;
        dataImpl.locationLatin = this.locationLatin;
        dataImpl.calsatroId = this.calsatroId;
        dataImpl.forecastId = this.forecastId;
        dataImpl.spareValue = this.spareValue;
        dataImpl.prefectureId = this.prefectureId;
        dataImpl.weekNumber = this.weekNumber;
        dataImpl.dayNumber = this.dayNumber;
        dataImpl.dayIndex = this.dayIndex;
        dataImpl.refreshCalsatro = this.refreshCalsatro;
        dataImpl.refreshWeather = this.refreshWeather;
        return dataImpl;
    }

    @Override
    public boolean equals(Object o) {
        // Only the eight int fields are compared; the four strings and the two refresh counts are
        // ignored. So two rows that differ only in names or counts are equal. The classes must
        // match exactly, not just share the interface.
        boolean ret = true;
        if (this == o) {
            ret = true;
        } else if (o == null) {
            ret = false;
        } else if (getClass() != o.getClass()) {
            ret = false;
        } else {
            LocationUtils$LocationDataImpl locationData = (LocationUtils$LocationDataImpl) o;
            if (calsatroId != locationData.calsatroId) {
                ret = false;
            } else if (spareValue != locationData.spareValue) {
                ret = false;
            } else if (dayIndex != locationData.dayIndex) {
                ret = false;
            } else if (dayNumber != locationData.dayNumber) {
                ret = false;
            } else if (locationId != locationData.locationId) {
                ret = false;
            } else if (forecastId != locationData.forecastId) {
                ret = false;
            } else if (prefectureId != locationData.prefectureId) {
                ret = false;
            } else if (weekNumber != locationData.weekNumber) {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public String getAddress() {
        // Zero-pads forecastId to four digits, e.g. 62 gives "0062"; Locale.ENGLISH keeps the
        // digits ASCII on any device.
        return String.format(Locale.ENGLISH, "%04d", forecastId);
    }

    @Override
    public String getCode() {
        return calsatroLatin;
    }

    /**
     * Mapping: getColor gives weekNumber, getCount refreshWeather, getId calsatroId,
     * getPrefectureId forecastId, getPriority dayNumber, getRank refreshCalsatro, getType dayIndex
     * and getSortOrder locationId.
     */
    @Override
    public int getColor() {
        return weekNumber;
    }

    @Override
    public int getCount() {
        return refreshWeather;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int getId() {
        return calsatroId;
    }

    @Override
    public int getPrefectureId() {
        return forecastId;
    }

    @Override
    public int getPriority() {
        return dayNumber;
    }

    @Override
    public int getRank() {
        return refreshCalsatro;
    }

    @Override
    public String getName() {
        return calsatroName;
    }

    @Override
    public int getSortOrder() {
        // The slot id: LocationUtils.updateLocation skips 0, and -100 is the positioned entry.
        return locationId;
    }

    /**
     * Zero-padded to five digits, e.g. calsatroId 123 gives "00123".
     */
    @Override
    public String getRegion() {
        return String.format(Locale.ENGLISH, "%05d", calsatroId);
    }

    @Override
    public int getType() {
        return dayIndex;
    }

    @Override
    public String getSearchKey() {
        return locationLatin;
    }

    @Override
    public String getSubtitle() {
        // Zero-pads prefectureId to three digits, e.g. 13 gives "013".
        return String.format(Locale.ENGLISH, "%03d", prefectureId);
    }

    @Override
    public int hashCode() {
        // Folds the same eight ints that equals compares, in the same order, with factor 31, so
        // equal objects hash equal; int overflow just wraps.
        return (((((((calsatroId + 31) * 31 + spareValue) * 31 + dayIndex) * 31 + dayNumber) * 31 + locationId) * 31 + forecastId) * 31 + prefectureId) * 31 + weekNumber;
    }
}
