/*
 * One radar frame with a timestamp, an observed flag and an image name. All three are final and
 * are set only from a Parcel. Frames compare by timestamp, with the later frame first.
 */
package jp.co.valvolix.weathernow.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.BooleanUtils;

public class RadarData implements Parcelable, Comparable<RadarData>
{
	public static final Parcelable.Creator<RadarData> CREATOR =
	new Parcelable.Creator<RadarData>() {
		
		@Override
		public RadarData createFromParcel(Parcel src) {
			return new RadarData(src);
		}

		@Override
		public RadarData[] newArray(int size) {
			return new RadarData[size];
		}
	};
	public final long timestamp;
	public final boolean observed;
	public final String imageName;

	@Override
	public int compareTo(RadarData another) {
		// Subtracts this timestamp from the other one, so larger timestamps sort first: with this
		// at 100 and another at 200 the result is 100, placing this after another.
		return (int)(another.timestamp - this.timestamp);
	}
	@Override
	public int describeContents() {
		return 0;
	}

	public RadarData(Parcel src)
	{
		timestamp = src.readLong();
		// Any nonzero int becomes true, matching the 1 or 0 that writeToParcel writes.
		observed = BooleanUtils.toBoolean(src.readInt());
		imageName = src.readString();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(timestamp);
		// The flag is parceled as 1 or 0
		int observedFlag = observed ? 1 : 0;
		BooleanUtils.toInteger(observedFlag != 0);
		dest.writeInt(observedFlag);
		dest.writeString(imageName);
	}
}
