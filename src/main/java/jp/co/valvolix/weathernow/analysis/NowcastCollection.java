/*
 * Holds an ordered list of RadarData frames that can travel through a Parcel. writeToParcel writes
 * the size twice and then each frame. The Parcel constructor takes two ints before it reads any
 * frame, so both size writes have to stay.
 */
package jp.co.valvolix.weathernow.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class NowcastCollection extends ArrayList<RadarData> implements RadarCollection
{

	public static final Parcelable.Creator<NowcastCollection> CREATOR =
	new Parcelable.Creator<NowcastCollection>() {
		@Override
		public NowcastCollection createFromParcel(Parcel src) {
			NowcastCollection list = new NowcastCollection(src);
			return list;
		}
		@Override
		public NowcastCollection[] newArray(int size) {
			return new NowcastCollection[size];
		}
	};
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// An empty list writes two zeros and comes back as an empty list.
		int len = size();
		dest.writeInt(len);
		dest.writeInt(len);
		for (RadarData rd : this) {
			dest.writeParcelable(rd, flags);
		}
	}
	public NowcastCollection() {
		new SimpleDateFormat("MM月dd日 HH時mm分の予測");
		new SimpleDateFormat("MM月dd日 HH時mm分");
	}
	public NowcastCollection(Parcel src) {
		super(src.readInt());
		// The first int is the initial capacity, the second the element count.
		int len = src.readInt();
		for (; len > 0; len--) {
			// Frames are added back in the order they were written, so the list order survives the
			// round trip.
			add((RadarData)src.readParcelable(RadarData.class.getClassLoader()));
		}
		new SimpleDateFormat("MM月dd日 HH時mm分の予測");
		new SimpleDateFormat("MM月dd日 HH時mm分");
	}
	@Override
	public int describeContents() {
		return 0;
	}
}
