/*
 * Holds one label with a list of string-array rows, and the rows may differ in length. The parcel
 * form is the label, the row count, and then for each row its length followed by its strings. The
 * Parcel constructor reads that same layout back into new arrays.
 */
package jp.co.valvolix.weathernow.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 台風の個別情報
 *
 */
public final class TyphoonInfo implements Parcelable
{
	public static final Parcelable.Creator<TyphoonInfo> CREATOR = new Parcelable.Creator<TyphoonInfo>()
	{

		@Override
		public TyphoonInfo createFromParcel(Parcel source) {
			return new TyphoonInfo(source);
		}

		@Override
		public TyphoonInfo[] newArray(int size) {
			return new TyphoonInfo[size];
		}
	};

	/** 行ラベル */
	public String label;
	/** 個々のデータ */
	public ArrayList<String[]> rows;

	/**
	 * Setting a label also installs a new empty row list and discards any existing rows, so call
	 * it before adding rows.
	 */
	public final void setLabel(String label)
	{
		this.label = label;
		this.rows = new ArrayList<String[]>();
	}

	public TyphoonInfo()
	{
		// Leaves the label null but gives rows an empty list.
		this.setLabel(null);
	}

	public TyphoonInfo(Parcel src) {
		label = src.readString();
		int len = src.readInt();
		rows = new ArrayList<String[]>(len);
		for (; len > 0; len--) {
			// Each row's length is read first so that the array can be sized before its strings
			// are read.
			String[] row = new String[src.readInt()];
			for (int i = 0; i < row.length; i++) {
				row[i] = src.readString();
			}
			rows.add(row);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		dest.writeInt(rows.size());
		for (String[] row : rows) {
			dest.writeInt(row.length);
			for (String string : row) {
				dest.writeString(string);
			}
		}
	}
}
