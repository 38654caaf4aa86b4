/*
 * Writes and reads nullable Float, Integer and Boolean values in a Parcel as a one-byte null
 * marker, followed by the value when one is present. Each read must match its write in type and
 * order, because the reader relies on the marker to decide whether a value follows.
 */
package app.util;

import android.os.Parcel;

/**
 * Parcelに関するユーティリティ。
 *
 */
public final class ParcelUtils {

    /**
     * nullも扱える読み込み。
     *
     * @param parcel Parcel
     * @return 読み込み結果
     */
    public static final Float readFloat(Parcel parcel) {
        // A nonzero marker means null and nothing more is read; writeFloat writes 1 for null and 0
        // before a value.
        boolean isNull = parcel.readByte() != 0;
        return isNull ? null : parcel.readFloat();
    }

    /**
     * nullも扱える書き込み。
     *
     * @param parcel Parcel
     */
    public static final void writeFloat(Parcel parcel, Float f) {
        if (f != null) {
            parcel.writeByte((byte) 0);
            parcel.writeFloat(f);
        } else {
            parcel.writeByte((byte) 1);
        }
    }

    /**
     * nullも扱える読み込み。
     *
     * @param parcel Parcel
     * @return 読み込み結果
     */
    public static final Integer readInteger(Parcel parcel) {
        boolean isNull = parcel.readByte() != 0;
        return isNull ? null : parcel.readInt();
    }

    /**
     * nullも扱える書き込み。
     *
     * @param parcel Parcel
     */
    public static final void writeInteger(Parcel parcel, Integer i) {
        if (i != null) {
            parcel.writeByte((byte) 0);
            parcel.writeInt(i);
        } else {
            parcel.writeByte((byte) 1);
        }
    }

    /**
     * nullも扱える読み込み。
     *
     * @param parcel Parcel
     * @return 読み込み結果
     */
    public static final Boolean readBoolean(Parcel parcel) {
        boolean isNull = parcel.readByte() != 0;
        return isNull ? null : org.apache.commons.lang3.BooleanUtils.toBoolean(parcel.readInt());
    }

    /**
     * nullも扱える書き込み。
     *
     * @param parcel Parcel
     */
    public static final void writeBoolean(Parcel parcel, Boolean b) {
        if (b != null) {
            parcel.writeByte((byte) 0);
            // A Boolean is stored as an int, 1 for true and 0 for false, and readBoolean turns any
            // nonzero int back into true.
            int iflag = b ? 1 : 0;
            org.apache.commons.lang3.BooleanUtils.toInteger(iflag != 0);
            parcel.writeInt(iflag);
        } else {
            parcel.writeByte((byte) 1);
        }
    }
}
