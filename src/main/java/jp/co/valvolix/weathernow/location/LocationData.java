/*
 * Describes a location record that can be parcelled, cloned and written out as ContentValues;
 * getAt and getCount let one value expose indexed entries.
 */
package jp.co.valvolix.weathernow.location;

import android.content.ContentValues;
import android.os.Parcelable;

public interface LocationData extends Parcelable, Cloneable {
	String getAddress();
	String getCode();
	ContentValues toContentValues();
	int getId();
	String getSearchKey();
	String getName();
	int getPrefectureId();
	int getPriority();
	int getType();
	String getDisplayName();
	String getRegion();
	int getRank();
	int getColor();
	String getSubtitle();
	int getSortOrder();
	LocationData getAt(int i);
	int getCount();
}
