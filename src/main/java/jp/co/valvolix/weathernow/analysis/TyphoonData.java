/*
 * Holds one typhoon's number, name, reference time string and its list of TyphoonInfo entries,
 * plus a forecast period that defaults to the 72-hour ForecastController setting. writeToParcel
 * writes the period, the three strings, the entry count and then each entry. The Parcel
 * constructor reads them back in that same order.
 */
package jp.co.valvolix.weathernow.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import app.weather.data.ForecastController;

import java.util.ArrayList;

/**
 * 台風情報
 *
 */
public final class TyphoonData implements Parcelable
{
	public static final Parcelable.Creator<TyphoonData> CREATOR = new Parcelable.Creator<TyphoonData>()
	{
		@Override
		public TyphoonData createFromParcel(Parcel source) {
			return new TyphoonData(source);
		}
		
		@Override
		public TyphoonData[] newArray(int size) {
			return new TyphoonData[size];
		}
	};
	/**
	 * The no-argument and three-string constructors keep this default, and only the Parcel
	 * constructor replaces it.
	 */
	public int forecastPeriod = ForecastController.FORECAST_72HOUR.period;

	/** 台風番号 */
	public String number;
	/** 台風名 */
	public String name;
	/** 台風の基準日時 */
	public String date;
	/** 個々の情報 */
	public ArrayList<TyphoonInfo> forecasts;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(forecastPeriod);

		dest.writeString(number);
		dest.writeString(name);
		dest.writeString(date);

		// Both non-Parcel constructors create an empty list, so forecasts is non-null here unless
		// it was reassigned.
		dest.writeInt(forecasts.size());
		for (TyphoonInfo info : forecasts)
		{
			dest.writeParcelable(info, 0);
		}
	}

	public TyphoonData(Parcel src)
	{
		super();
		forecastPeriod = src.readInt();

		number = src.readString();
		name = src.readString();
		date = src.readString();
		
		// The count read first sizes the list exactly; a count of zero gives an empty list.
		int len = src.readInt();
		forecasts = new ArrayList<TyphoonInfo>(len);

		for (; len > 0; len--)
		{
			forecasts.add((TyphoonInfo)src.readParcelable(TyphoonInfo.class.getClassLoader()));
		}

	}

	public TyphoonData()
	{
		// Delegates so that forecasts is still created, with all three strings left null.
		this(null, null, null);
	}

	/**
	 * コンストラクタ
	 * @param name 台風の名前
	 * @param number 台風の番号
	 * @param date 基準日時
	 */
	public TyphoonData(String name, String number, String date)
	{
		super();
		this.name = name;
		this.number = number;
		this.date = date;
		// Starts empty; 15 is only the initial capacity.
		forecasts = new ArrayList<TyphoonInfo>(15);
	}
}
