/*
 * Holds one style entry as plain public fields and moves it across a Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order and types, or every later field is read from
 * the wrong bytes. CREATOR is how Android rebuilds single objects and arrays.
 */
package jp.co.valvolix.weathernow.style;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One style of the style server's list (StyleCloudParser), marked installed / update available
 * against the styles already downloaded (StyleCloudLoader).
 */
public class StyleCloudData implements Parcelable {
    public String id;
    public String name;
    public String author;
    public String category;
    public String comment;
    public int version;
    public int download;
    public Date lastUpdate;
    public boolean featured;
    public boolean installed;
    public boolean updateAvailable;

    public StyleCloudData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so a new field must be added
     * at the same position in both methods.
     */
    public StyleCloudData(Parcel in) {
        id = in.readString();
        name = in.readString();
        author = in.readString();
        category = in.readString();
        comment = in.readString();
        version = in.readInt();
        download = in.readInt();
        final long time = in.readLong();
        // A negative time marks a missing date: the -1 written for a null lastUpdate comes back
        // here as null.
        lastUpdate = time < 0 ? null : new Date(time);
        // Booleans travel as ints, 1 for true and 0 for false, and any non-zero int reads back as
        // true.
        featured = in.readInt() != 0;
        installed = in.readInt() != 0;
        updateAvailable = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(category);
        dest.writeString(comment);
        dest.writeInt(version);
        dest.writeInt(download);
        dest.writeLong(lastUpdate == null ? -1 : lastUpdate.getTime());
        dest.writeInt(featured ? 1 : 0);
        dest.writeInt(installed ? 1 : 0);
        dest.writeInt(updateAvailable ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel looks up this public static CREATOR field when unparcelling, and newArray serves
     * typed arrays of the same class.
     */
    public static final Parcelable.Creator<StyleCloudData> CREATOR = new Parcelable.Creator<StyleCloudData>() {
        @Override
        public StyleCloudData createFromParcel(Parcel source) {
            return new StyleCloudData(source);
        }

        @Override
        public StyleCloudData[] newArray(int size) {
            return new StyleCloudData[size];
        }
    };
}
