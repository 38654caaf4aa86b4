/*
 * Describes one style package: its name, author, version, definition id, and the file names of its
 * icon and widget layouts, plus downloaded and enabled flags. toContentValues turns it into a
 * ContentValues row, assigning a random definition id if none exists yet, and the Parcel methods
 * carry all fields in a fixed order.
 */
package jp.co.valvolix.weathernow.style;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.RandomStringUtils;

public class StyleData implements Parcelable {
	
	/**
	 * スタイル名
	 */
	public String styleName;
	
	/**
	 * 作者
	 */
	public String authorName;
	
	/**
	 * バージョン
	 */
	public int version;
	
	/**
	 * 定義ファイルID
	 */
	public String defineId;
	
	/**
	 * サムネイル
	 */
	public String styleIcon;
	
	/**
	 * ポップアップ用ファイル
	 */
	public String popupWidget;
	
	/**
	 * フレーム用ファイル
	 */
	public String frameWidget;
	
	/**
	 * 通知用ウィジェット
	 */
	public String notifyWidget;
	
	/**
	 * メインウィジェット用ファイル
	 */
	public String mainView;
	
	/**
	 * アプリアイコン
	 */
	public String icon;
	
	/**
	 * ダウンロード済
	 */
	public boolean downloaded = false;
	
	/**
	 * 有効
	 */
	public boolean enabled = false;

	/**
	 * Sets the same defaults the field initializers give: version 0, not downloaded, not enabled.
	 */
	public StyleData() {
		version = 0;
		downloaded = false;
		enabled = false;
	}
	
	public StyleData(Parcel source) {
		styleName = source.readString();
		authorName = source.readString();
		version = source.readInt();
		defineId = source.readString();
		styleIcon = source.readString();
		popupWidget = source.readString();
		frameWidget = source.readString();
		notifyWidget = source.readString();
		mainView = source.readString();
		icon = source.readString();
		// Flags travel as ints; BooleanUtils.toBoolean treats any nonzero value as true, which
		// matches the 1 or 0 that writeToParcel writes.
		downloaded = BooleanUtils.toBoolean(source.readInt());
		enabled = BooleanUtils.toBoolean(source.readInt());
	}

	public String getAuthorName() {
		return authorName;
	}
	
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// Going through getDefineId means a style saved without an id is given a new random one,
		// which it keeps.
		values.put("DefineId", getDefineId());
		// A null name is stored as NO NAME; the enabled flag is not part of the row.
		values.put("StyleName", styleName == null ? "NO NAME" : styleName);
		values.put("Version", version);
		values.put("Downloaded", downloaded ? 1 : 0);
		// Optional fields that are null are left out of the values rather than stored as null.
		if (authorName != null) values.put("AuthorName", authorName);
		if (styleIcon != null) values.put("StyleIcon", styleIcon);
		if (popupWidget != null) values.put("PopupWidget", popupWidget);
		if (frameWidget != null) values.put("FrameWidget", frameWidget);
		if (notifyWidget != null) values.put("NotifyWidget", notifyWidget);
		if (mainView != null) values.put("MainView", mainView);
		if (icon != null) values.put("Icon", icon);

		return values;
	}
	
	public String getStyleIcon() {
		return styleIcon;
	}
	
	public String getDefineId() {
		// The generated 15-character alphanumeric id is kept in the field, so later calls return
		// the same id.
		if (defineId == null) {
			// 定義IDがなければ生成する
			defineId = RandomStringUtils.randomAlphanumeric(15);
		}
		return defineId;
	}
	
	public String getStyleName() {
		return styleName;
	}
	
	public int getVersion() {
		return version;
	}
	
	public boolean hasStyleIcon() {
		return styleIcon != null;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setAuthorName(String name) {
		authorName = name;
	}
	
	public void setEnabled(boolean flag) {
		enabled = flag;
	}
	
	public void setDefineId(String id) {
		defineId = id;
	}
	
	public void setStyleName(String name) {
		styleName = name;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(styleName);
		dest.writeString(authorName);
		dest.writeInt(version);
		// Writes the field directly, so an id never generated through getDefineId is parceled as
		// null.
		dest.writeString(defineId);
		dest.writeString(styleIcon);
		dest.writeString(popupWidget);
		dest.writeString(frameWidget);
		dest.writeString(notifyWidget);
		dest.writeString(mainView);
		dest.writeString(icon);
		dest.writeInt(downloaded ? 1 : 0);
		dest.writeInt(enabled ? 1 : 0);
	}
	
	/**
	 * Lets the platform rebuild StyleData from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<StyleData> CREATOR = new Parcelable.Creator<StyleData>() {
		public StyleData createFromParcel(Parcel source) {
		    return new StyleData(source);
		}
		
		public StyleData[] newArray(int size) {
		    return new StyleData[size];
		}
	};
}
