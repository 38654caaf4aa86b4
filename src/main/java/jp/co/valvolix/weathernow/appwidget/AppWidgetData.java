/*
 * Holds one widget's settings and converts them between three forms: a database row, a Parcel, and
 * plain fields. A database row is read through the Cursor constructor and written back through
 * toContentValues. A Parcel carries the settings between activities in intent extras. Both intents
 * go into a single "Extra" blob as tag-then-Intent pairs, closed by a null string, and the Cursor
 * constructor reads them back in that shape. writeToParcel and the Parcel constructor must keep
 * the same field order, because the Parcel carries no field names.
 */
package jp.co.valvolix.weathernow.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.widget.AppWidgetSize;
import app.widget.WidgetKind;
import app.widget.WidgetType;

public class AppWidgetData implements Parcelable {
    
    public int appWidgetId;
    public int locationId;
    public String styleId;
    public WidgetType category;
    public AppWidgetSize size;
    public WidgetKind viewType;
    public String calsatroContent0;
    public String calsatroContent1;
    public Intent intent0;
    public Intent intent1;
    public int time;
    public int interval;
    
    /**
     * Android's Parcel machinery uses this to rebuild instances through the Parcel constructor,
     * for example when an AppWidgetData is read back out of an intent extra.
     */
    public static final Creator<AppWidgetData> CREATOR = new Parcelable.Creator<AppWidgetData>() {
    	@Override
		public AppWidgetData createFromParcel(Parcel in) {
			return new AppWidgetData(in);
		}
		@Override
		public AppWidgetData[] newArray(int size) {
			return new AppWidgetData[size];
		}
	};

	public AppWidgetData() {
		// Starts with no valid widget id, and with category and size null, through the
		// three-argument constructor.
		this(AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	public AppWidgetData(int appWidgetId) {
		this(appWidgetId,null,null);
	}
	
	/**
	 * Values a new widget starts with; viewType, the calsatro strings and both intents stay null.
	 */
	public AppWidgetData(int appWidgetId, WidgetType category, AppWidgetSize size) {
		this.appWidgetId = appWidgetId;
		this.category = category;
		this.size = size;
		this.locationId = 0;
		this.styleId = "DefaultStyleId";
		this.time = -10;
		this.interval = -1;
	}
	
	/**
	 * Reads the cursor's current row, matching columns by name and ignoring unknown names. A field
	 * whose column is absent or null keeps its Java default (0 or null), not the starting values
	 * of the three-argument constructor.
	 */
	public AppWidgetData(Cursor c) {
		
		// A fresh cursor sits before the first row. Only that case is moved, so a cursor already
		// placed on a row is read where it stands.
		if (c.isBeforeFirst()) {
			c.moveToFirst();
		}
		final String[] columnNames = c.getColumnNames();
		final int count = c.getColumnCount();
		for (int i=0; i<count; i++) {
			if (c.isNull(i)) {
				continue;
			}
			if (columnNames[i]==null) {
				continue;
			}
			if (columnNames[i].equals("AppWidgetId")) {
				this.appWidgetId = c.getInt(i);
			} else if (columnNames[i].equals("LocationId")) {
				this.locationId = c.getInt(i);
			} else if (columnNames[i].equals("StyleId")) {
				this.styleId = c.getString(i);
			} else if (columnNames[i].equals("Category")) {
				this.category = WidgetType.fromValue(c.getInt(i));
			} else if (columnNames[i].equals("Size")) {
				this.size = AppWidgetSize.fromCode(c.getInt(i));
			} else if (columnNames[i].equals("ViewType")) {
				this.viewType = WidgetKind.fromValue(c.getInt(i));
			} else if (columnNames[i].equals("CalsatroContent0")) {
				this.calsatroContent0 = c.getString(i);
			} else if (columnNames[i].equals("CalsatroContent1")) {
				this.calsatroContent1 = c.getString(i);
			} else if (columnNames[i].equals("Time")) {
				this.time = c.getInt(i);
			} else if (columnNames[i].equals("Interval")) {
				this.interval = c.getInt(i);
			} else if (columnNames[i].equals("Extra")) {
				// The blob holds pairs of a tag string and an Intent, ended by a null string, as
				// toContentValues writes them. The loop stops at that terminator.
				final byte[] data = c.getBlob(i);
				final Parcel parcel = Parcel.obtain();
				parcel.unmarshall(data, 0, data.length);
				// unmarshall leaves the read position at the end of the data, so it is reset to
				// the start before reading.
				parcel.setDataPosition(0);
				String string;
				while ((string=parcel.readString())!=null) {
					if ("intent0".equals(string)) {
						this.intent0 = parcel.readParcelable(Intent.class.getClassLoader());
					} else if ("intent1".equals(string)) {
						this.intent1 = parcel.readParcelable(Intent.class.getClassLoader());
					}
				}
				parcel.recycle();
			}
		}
		
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes, with interval before time. Changing the
	 * order in one method without the other scrambles the fields.
	 */
	public AppWidgetData(Parcel p) {
		this.appWidgetId = p.readInt();
		this.locationId = p.readInt();
		this.styleId = p.readString();
		this.category = WidgetType.fromValue(p.readInt());
		this.size = AppWidgetSize.fromCode(p.readInt());
		this.viewType = WidgetKind.fromValue(p.readInt());
		this.interval = p.readInt();
		this.time = p.readInt();
		this.calsatroContent0 = p.readString();
		this.calsatroContent1 = p.readString();
		this.intent0 = p.readParcelable(Intent.class.getClassLoader());
		this.intent1 = p.readParcelable(Intent.class.getClassLoader());
	}

	public String getCalsatroContent0() {
		return this.calsatroContent0;
	}
	public String getCalsatroContent1() {
		return this.calsatroContent1;
	}
	public int getAppWidgetId() {
		return this.appWidgetId;
	}
	public WidgetType getCategory() {
		return this.category;
	}
	/**
	 * 設定された情報を{@link ContentValues}に格納し返します。
	 * @return {@link ContentValues} インスタンス
	 */
	public ContentValues toContentValues() {
    	// category, size and viewType are read without null checks, so all three must be set
    	// before this is called. The Calsatro columns are put only when non-null, while Extra is
    	// always put.
    	ContentValues values = new ContentValues();
    	values.put("AppWidgetId", this.appWidgetId);
    	values.put("LocationId", this.locationId);
    	values.put("StyleId", this.styleId);
    	values.put("Category", this.category.value);
    	values.put("Size", this.size.code);
    	values.put("ViewType", this.viewType.value);
    	values.put("Interval", this.interval);
    	values.put("Time", this.time);
    	if (this.calsatroContent0!=null) {
    		values.put("CalsatroContent0", this.calsatroContent0);
    	}
    	if (this.calsatroContent1!=null) {
    		values.put("CalsatroContent1", this.calsatroContent1);
    	}
    	// With no intents set, the blob holds only the null terminator. The Cursor constructor's
    	// loop then ends on its first read.
    	final Parcel p = Parcel.obtain();
    	if (this.intent0!=null) {
    		p.writeString("intent0");
    		p.writeParcelable(this.intent0, 0);
    	}
    	if (this.intent1!=null) {
    		p.writeString("intent1");
    		p.writeParcelable(this.intent1, 0);
    	}
    	// This terminator is what ends the reading loop in the Cursor constructor.
    	p.writeString(null);
    	values.put("Extra", p.marshall());
    	p.recycle();
    	return values;
	}
	public Intent getIntent0() {
		return this.intent0;
	}
	public Intent getIntent1() {
		return this.intent1;
	}
	
	/**
	 * @return the locationId
	 */
	public int getLocationId() {
		return this.locationId;
	}
	/**
	 * @return the interval
	 */
	public int getInterval() {
		return this.interval;
	}
	/**
	 * @return the time
	 */
	public int getTime() {
		return this.time;
	}
	/**
	 * @return the size
	 */
	public AppWidgetSize getSize() {
		return this.size;
	}
	/**
	 * @return the styleId
	 */
	public String getStyleId() {
		return this.styleId;
	}
	/**
	 * @return the viewType
	 */
	public WidgetKind getViewType() {
		return this.viewType;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * @param calsatroContent0 the calsatroContent0 to set
	 */
	public void setCalsatroContent0(String calsatroContent0) {
		this.calsatroContent0 = calsatroContent0;
	}

	/**
	 * @param calsatroContent1 the calsatroContent1 to set
	 */
	public void setCalsatroContent1(String calsatroContent1) {
		this.calsatroContent1 = calsatroContent1;
	}

	/**
	 * @param appWidgetId the appWidgetId to set
	 */
	public void setAppWidgetId(int appWidgetId) {
		this.appWidgetId = appWidgetId;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(WidgetType category) {
		this.category = category;
	}

	/**
	 * @param interval the interval to set
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * @param size the size to set
	 */
	public void setSize(AppWidgetSize size) {
		this.size = size;
	}

	/**
	 * @param styleId the styleId to set
	 */
	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	/**
	 * @param viewType the viewType to set
	 */
	public void setViewType(WidgetKind viewType) {
		this.viewType = viewType;
	}

	/**
	 * @param intent0 the intent0 to set
	 */
	public void setIntent0(Intent intent0) {
		this.intent0 = intent0;
	}

	/**
	 * @param intent1 the intent1 to set
	 */
	public void setIntent1(Intent intent1) {
		this.intent1 = intent1;
	}

	/**
	 * @param locationId the locationId to set
	 */
	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	/**
	 * The order here must match the Parcel constructor. A null enum is written as -1 and passed to
	 * fromValue/fromCode on the way back in.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.appWidgetId);
		dest.writeInt(this.locationId);
		dest.writeString(this.styleId);
		dest.writeInt((this.category!=null)?this.category.value:-1);
		dest.writeInt((this.size!=null)?this.size.code:-1);
		dest.writeInt((this.viewType!=null)?this.viewType.value:-1);
		dest.writeInt(this.interval);
		dest.writeInt(this.time);
		dest.writeString(this.calsatroContent0);
		dest.writeString(this.calsatroContent1);
		dest.writeParcelable(this.intent0, 0);
		dest.writeParcelable(this.intent1, 0);
	}
	
}
