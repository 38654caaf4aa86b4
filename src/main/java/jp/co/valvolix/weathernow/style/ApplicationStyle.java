/*
 * Holds style settings shared by the app's views: date and time formats, a locale, background and
 * line colors and alphas, and one FontStyleSetting per StyleKey. Colors are set by key name
 * through setColor and looked up through resolveColor, which falls back along the key's parent
 * chain and then to caller-supplied defaults. The has methods tell whether a group of settings is
 * present, and AppWidgetStyle overrides them. Static helpers build the storage paths for a style,
 * with a separate directory for the lights-out variant. Parcel reading and writing must keep the
 * same field order.
 */
package jp.co.valvolix.weathernow.style;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.style.FontColors;
import app.style.FontStyleSetting;
import app.style.StyleKey;
import app.util.HolidayConfig;
import app.util.ParcelUtils;
import org.threeten.bp.LocalDate;

import java.io.File;

public class ApplicationStyle implements Parcelable {
	
	public static final String TAG = ApplicationStyle.class.getSimpleName();

	/**
	 * Indexed by StyleKey ordinal, as resolveColor and setColor do; reading from a Parcel assumes
	 * createAll gives the same length as on the writing side.
	 */
	public final FontStyleSetting[] colorSettings = FontStyleSetting.createAll();
	
	public String dayFormat;
	
	public String weekFormat;
	
	public String hourFormat;
	
	public String customFormat;
	
	public String locale;
	
	public Integer backgroundAlpha;
	
	public Integer lineAlpha;
	
	public Integer backgroundColor;
	
	public Integer lineColor;
	
	public final int version;
	
	public ApplicationStyle() {
		// The no-argument constructor fixes version at 2.
		this(2);
	}
	
	public ApplicationStyle(int version) {
		this.version = version;
	}
	
	public ApplicationStyle(Parcel source) {
		// Version is the first value in the Parcel, matching writeToParcel.
		version = source.readInt();
		dayFormat = source.readString();
		weekFormat = source.readString();
		hourFormat = source.readString();
		customFormat = source.readString();
		locale = source.readString();
		backgroundAlpha = ParcelUtils.readInteger(source);
		lineAlpha = ParcelUtils.readInteger(source);
		backgroundColor = ParcelUtils.readInteger(source);
		lineColor = ParcelUtils.readInteger(source);
		for (int i = 0; i < colorSettings.length; i++) {
			// Each setting is preceded by a flag: 1 means an int value follows, anything else
			// means the setting keeps its created state.
			if (source.readInt() == 1) {
				colorSettings[i].setValue(source.readInt());
			}
		}
	}
	
	public static final File getStyleDir(Context context, boolean isLightsOut) {
		// Lights-out mode uses the application_t directory under the app's files directory,
		// otherwise application.
		return new File(context.getFilesDir(), isLightsOut ? "application_t" : "application");
	}
	
	public static final String getStyleDirPath(Context context, boolean isLightsOut) {
		// Builds the same path as getStyleDir, but as a string.
		return context.getFilesDir() + File.separator + (isLightsOut ? "application_t" : "application");
	}
	
	public static final File getStyleXmlFile(Context context, boolean isLightsOut) {
		return new File(ApplicationStyle.getStyleDirPath(context, isLightsOut), "style.xml");
	}
	
	public static final File getWeatherIconFile(Context context, boolean isLightsOut) {
		return new File(ApplicationStyle.getStyleDirPath(context, isLightsOut), "weathericon");
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getBackgroundAlpha() {
		// Returns -1 when unset, otherwise clamps to 0 to 100; for example 150 gives 100 and -5
		// gives 0.
		if (backgroundAlpha == null) return -1;
		if (backgroundAlpha < 0) return 0;
		if (backgroundAlpha > 100) return 100;
		return backgroundAlpha;
	}
	
	public int getLineAlpha() {
		// Same rule as getBackgroundAlpha: -1 when unset, otherwise clamped to 0 to 100.
		if (lineAlpha == null) return -1;
		if (lineAlpha < 0) return 0;
		if (lineAlpha > 100) return 100;
		return lineAlpha;
	}
	
	public int resolveColor(StyleKey key, FontColors defaultColors) {
		
		// An enabled setting for the key itself wins over any parent.
		if (colorSettings[key.ordinal()].isEnabled()) {
			return colorSettings[key.ordinal()].getValue();
		}
		
		FontStyleSetting setting = null;
		StyleKey parent = key;
		
		// Walks up the parent chain and stops at the first enabled ancestor; if a key's parent is
		// disabled but its grandparent is enabled, the grandparent's color is used.
		while ((parent = parent.getParent()) != null) {
			if (colorSettings[parent.ordinal()].isEnabled()) {
				setting = colorSettings[parent.ordinal()];
				break;
			}
		}
		
		// When neither the key nor any ancestor is enabled, the color comes from defaultColors for
		// the original key, not for an ancestor.
		return setting == null ? defaultColors.getColor(key) : setting.getValue();
	}
	
	public int resolveColorForDate(Context context, LocalDate time, FontColors defaultColors) {
		
		// Saturday and Sunday get their own keys; every other day type from HolidayConfig uses the
		// weekday key.
		switch (HolidayConfig.getInstance(context).getDayType(time)) {
		case SATURDAY:
			return resolveColor(StyleKey.SATURDAY, defaultColors);
		case SUNDAY:
			return resolveColor(StyleKey.SUNDAY, defaultColors);
		default:
			return resolveColor(StyleKey.WEEKDAY, defaultColors);
		}
	}
	
	public boolean hasAlphaSettings() {
		// The base class counts only color and alpha values; AppWidgetStyle adds its own entries
		// to this check.
		return backgroundColor != null || lineColor != null || backgroundAlpha != null || lineAlpha != null;
	}
	
	public boolean hasFontSettings() {
		return false;
	}
	
	public boolean hasTextFields() {
		return dayFormat != null || weekFormat != null || hourFormat != null || customFormat != null || locale != null;
	}
	
	public boolean hasBooleanSettings() {
		return false;
	}
	
	/**
	 * Returns true as soon as one font color setting is enabled.
	 */
	public boolean hasAnyColor() {
		for (FontStyleSetting setting : colorSettings) {
			if (setting.isEnabled()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isEnglish() {
		// A null hourFormat gives false.
		return "en".equals(hourFormat);
	}
	
	public boolean isEnglishLocale() {
		return "en".equals(locale);
	}
	
	public void setColor(String key, String value) {
		// A null key or value leaves the settings untouched.
		if (key != null && value != null) {
			try {
				colorSettings[StyleKey.fromKey(key).ordinal()].setValue(Color.parseColor(value));
			} catch (Exception e) {
				Log.w(TAG, "Illegal color(" + key + "): " + value);
			}
		}
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(version);
		dest.writeString(dayFormat);
		dest.writeString(weekFormat);
		dest.writeString(hourFormat);
		dest.writeString(customFormat);
		dest.writeString(locale);
		ParcelUtils.writeInteger(dest, backgroundAlpha);
		ParcelUtils.writeInteger(dest, lineAlpha);
		ParcelUtils.writeInteger(dest, backgroundColor);
		ParcelUtils.writeInteger(dest, lineColor);
		// Writes a 1 followed by the value for each enabled setting and a lone 0 for the others,
		// the format the Parcel constructor reads.
		for (int i = 0; i < colorSettings.length; i++) {
			if (colorSettings[i].isEnabled()) {
				dest.writeInt(1);
				dest.writeInt(colorSettings[i].getValue());
			} else {
				dest.writeInt(0);
			}
		}
	}
	
	public static final Parcelable.Creator<ApplicationStyle> CREATOR = new Parcelable.Creator<ApplicationStyle>() {
		public ApplicationStyle createFromParcel(Parcel source) {
		    return new ApplicationStyle(source);
		}
		
		public ApplicationStyle[] newArray(int size) {
		    return new ApplicationStyle[size];
		}
	};
}
