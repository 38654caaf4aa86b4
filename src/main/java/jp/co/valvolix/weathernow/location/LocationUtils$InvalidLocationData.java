/*
 * Stands in for a location when none has been set up: every getter returns a fixed placeholder and
 * the object holds no state. getAt, copy and clone hand back this same instance. writeToParcel
 * writes nothing, and toContentValues gives an empty set. LocationUtils keeps one shared instance
 * and returns it when a lookup finds no selected row.
 */
package jp.co.valvolix.weathernow.location;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

class LocationUtils$InvalidLocationData implements LocationData {
    public static final Parcelable.Creator CREATOR = new InvalidLocationDataCreator();

    @Override
    public LocationData getAt(int idx) {
        // Any index gives this same instance, since no list stands behind it.
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public Object clone() {
        return copy();
    }

    public LocationData copy() {
        return this;
    }

    @Override
    public ContentValues toContentValues() {
        return new ContentValues();
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances of this class compare equal, and hashCode returns a constant 0 to
        // match.
        boolean ret = true;
        if (o == null) {
            ret = false;
        } else if (this != o) {
            ret = o instanceof LocationUtils$InvalidLocationData;
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getPrefectureId() {
        return -1;
    }

    @Override
    public int getId() {
        return -1;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getRank() {
        return 0;
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getAddress() {
        // These placeholders have the same widths as the zero-padded address, region and subtitle
        // of a real location: four, five and three digits.
        return "0000";
    }

    @Override
    public String getCode() {
        return "Unconfigured";
    }

    @Override
    public String getDisplayName() {
        return "未設定";
    }

    @Override
    public String getName() {
        return "未設定";
    }

    @Override
    public String getRegion() {
        return "00000";
    }

    @Override
    public String getSearchKey() {
        return "Unconfigured";
    }

    @Override
    public String getSubtitle() {
        return "000";
    }
}
