/*
 * Holds the per-widget style options on top of the shared ApplicationStyle settings and carries
 * them across a Parcel. Each optional setting is a nullable wrapper or string, where null means
 * unset; the isShow getters turn unset into true and getColor turns it into black. Per-size,
 * per-orientation style strings live in one SparseArray keyed by styleKey, filled through putStyle
 * or putValue and read back with getValue. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them, after the superclass part.
 */
package jp.co.valvolix.weathernow.style;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import app.util.ParcelUtils;
import app.widget.AppWidgetSize;
import app.widget.Orientation;

public class AppWidgetStyle extends ApplicationStyle {

	public Boolean showDate = null;
	
	public Boolean showLocationName = null;
	
	public Boolean showRain = null;
	
	public Boolean showUnit = null;
	
	public Boolean showNotifyIcon = null;

	public String size = null;
	
	public String dateSize = null;
	
	public String locationSize = null;
	
	public String fontWeight = null;
	
	public Integer color = null;
	
	/**
	 * Maps a styleKey value to a style string; each key combines one orientation bit with one size
	 * bit, so each size and orientation pair has its own entry.
	 */
	public SparseArray<String> styleByOrientation = new SparseArray<String>();

	public AppWidgetStyle() {}
	
	public AppWidgetStyle(Parcel source) {
		// The superclass part comes first in the Parcel, so it must be read before any field of
		// this class.
		super(source);
		showDate = ParcelUtils.readBoolean(source);
		showLocationName = ParcelUtils.readBoolean(source);
		showRain = ParcelUtils.readBoolean(source);
		showUnit = ParcelUtils.readBoolean(source);
		showNotifyIcon = ParcelUtils.readBoolean(source);
		size = source.readString();
		dateSize = source.readString();
		locationSize = source.readString();
		fontWeight = source.readString();
		color = ParcelUtils.readInteger(source);
		// This local count shadows the size field, which already holds its string; the loop then
		// reads that many key and value pairs, as writeToParcel writes them.
		int size = source.readInt();
		while (size-- > 0) {
			int key = source.readInt();
			String value = source.readString();
			styleByOrientation.put(key, value);
		}
	}
	
	@Override
	public boolean hasAlphaSettings() {
		// Colors and per-orientation styles count as alpha settings here as well, so a style with
		// only a color entry still reports true.
		return super.hasAlphaSettings() || styleByOrientation.size() > 0 || color != null;
	}

	@Override
	public boolean hasFontSettings() {
		return size != null || dateSize != null || locationSize != null || fontWeight != null;
	}

	@Override
	public boolean hasTextFields() {
		return dayFormat != null || weekFormat != null || hourFormat != null || customFormat != null || locale != null;
	}

	@Override
	public boolean hasBooleanSettings() {
		return showDate != null || showLocationName != null || showRain != null || showUnit != null || showNotifyIcon != null;
	}
	
	public boolean isShowDate() {
		// An unset flag means the date is shown; only an explicit false hides it.
		return showDate == null || showDate.booleanValue();
	}
	
	public boolean isBold() {
		return fontWeight != null && fontWeight.equals("bold");
	}
	
	public boolean isShowLocationName() {
		return showLocationName == null || showLocationName.booleanValue();
	}

	public boolean isShowNotifyIcon() {
		return showNotifyIcon == null || showNotifyIcon.booleanValue();
	}
	
	public boolean isShowRain() {
		return showRain == null || showRain.booleanValue();
	}
	
	public boolean isShowUnit() {
		return showUnit == null || showUnit.booleanValue();
	}
	
	public int getColor() {
		return color == null ? Color.BLACK : color.intValue();
	}
	
	// Bit flags: orientation in the low bits, widget size from bit 3 upward
	public final int styleKey(AppWidgetSize size, Orientation orientation) {
		// For example, an orientation value of 1 and a size code of 2 give 2 | 32 = 34.
		return (1 << orientation.getValue()) | (1 << (size.getCode() + 3));
	}
	
	public void putStyle(String size, String segment, String orientation_value) {
		// A null segment is passed on as a null orientation, which stores the value for both
		// orientations.
		putValue(AppWidgetSize.fromLabel(size), segment != null ? Orientation.fromName(segment) : null, orientation_value);
	}
	
	public void putValue(AppWidgetSize size, Orientation orientation, String value) {
		if (orientation != null) {
			styleByOrientation.put(styleKey(size, orientation), value);
		} else {
			// With no orientation given, the same value is stored under both the portrait and the
			// landscape key of this size.
			styleByOrientation.put(styleKey(size, Orientation.PORTRAIT), value);
			styleByOrientation.put(styleKey(size, Orientation.LANDSCAPE), value);
		}
	}
	
	public String getValue(AppWidgetSize size, Orientation orientation) {
		// Returns null when nothing was stored for that size and orientation pair.
		return styleByOrientation.get(styleKey(size, orientation));
	}
	
	public int getSizeIndex(int defaultValue) {
		
		if (size == null) return defaultValue;
		// Maps the label to 0 to 3 in the order small, medium, large, huge; for example "large"
		// gives 2, while null or any other label gives defaultValue.
		if (size.equals("small")) return 0;
		if (size.equals("medium")) return 1;
		if (size.equals("large")) return 2;
		if (size.equals("huge")) return 3;
		
		return defaultValue;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelUtils.writeBoolean(dest, showDate);
		ParcelUtils.writeBoolean(dest, showLocationName);
		ParcelUtils.writeBoolean(dest, showRain);
		ParcelUtils.writeBoolean(dest, showUnit);
		ParcelUtils.writeBoolean(dest, showNotifyIcon);
		dest.writeString(size);
		dest.writeString(dateSize);
		dest.writeString(locationSize);
		dest.writeString(fontWeight);
		ParcelUtils.writeInteger(dest, color);
		// Pairs are written in the SparseArray's index order, and the Parcel constructor puts each
		// one back under the same key.
		int size = styleByOrientation.size();
		dest.writeInt(size);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				dest.writeInt(styleByOrientation.keyAt(i));
				dest.writeString(styleByOrientation.valueAt(i));
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<AppWidgetStyle> CREATOR = new Parcelable.Creator<AppWidgetStyle>() {
		// Lets the platform rebuild an AppWidgetStyle, not a plain ApplicationStyle, from a
		// Parcel.
		public AppWidgetStyle createFromParcel(Parcel source) {
		    return new AppWidgetStyle(source);
		}
		
		public AppWidgetStyle[] newArray(int size) {
		    return new AppWidgetStyle[size];
		}
	};
}
