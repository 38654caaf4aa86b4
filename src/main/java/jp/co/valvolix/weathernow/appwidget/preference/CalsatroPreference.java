/*
 * Dialog preference that picks what one of two Calsatro slots in AppWidgetData shows, from string
 * arrays chosen by the widget's category and size. The constructor fills a default when the slot
 * is empty and finds that value's index in entryValues. Picking a different entry writes the slot,
 * swapping values if the other slot already holds that value. It then reports the change to the
 * fragment, which relays it to the sibling preference's onEvent so that preference rereads its own
 * slot.
 */
package jp.co.valvolix.weathernow.appwidget.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import app.widget.AppWidgetSize;
import app.widget.WidgetType;

import app.widget.event.EventListener;

import jp.co.valvolix.preference.DialogPreference;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;

/**
 * 「アメダス」の設定
 *
 */
public final class CalsatroPreference extends DialogPreference implements EventListener {
	/**
	 * -1 means no entry matches; applySummary then leaves the summary unchanged.
	 */
	public int selectedIndex = -1;
	public final Fragment fragment;
	public AppWidgetData appWidgetData;
	public String[] entries;
	public String[] entryValues;

	/**
	 * コンストラクタ
	 *
	 * @param fragment
	 *            フラグメント
	 * @param appWidgetData
	 *            AppWidgetData支援オブジェクト
	 * @param key
	 *            識別用キー
	 */
	public CalsatroPreference(Fragment fragment, AppWidgetData appWidgetData, String key) {
		super(fragment.getActivity(), null);
		this.fragment = fragment;
		this.appWidgetData = appWidgetData;

		// The key decides which slot this preference edits: .0 edits CalsatroContent0 and .1 edits
		// CalsatroContent1. Any other key throws at the end of this chain.
		if ("appwidget.config.calsatro.0".equals(key)) {
			setOrder(10);

			if(appWidgetData.getSize() == AppWidgetSize.APPWIDGET_1x1) {
				setTitle(R.string.pref_appwidget_calsatro);
			}
			else {
				setTitle(R.string.pref_appwidget_calsatro_0);
			}

			// FRAME 1x1 and POPUP 1x1 each get their own list and default. Every other widget uses
			// the mixed list, defaulting to calsatro_humidity_value.
			if (appWidgetData.getCategory() == WidgetType.FRAME && appWidgetData.getSize() == AppWidgetSize.APPWIDGET_1x1) {
				entries = getContext().getResources().getStringArray(R.array.appwidget_calsatro_frame_1x1);
				entryValues = getContext().getResources().getStringArray(R.array.appwidget_calsatro_frame_1x1_value);
				if (appWidgetData.getCalsatroContent0() == null) {
					appWidgetData.setCalsatroContent0(getContext().getString(R.string.text_appwidget_calsatro_icon_value));
				}
			} else if (appWidgetData.getCategory() == WidgetType.POPUP && appWidgetData.getSize() == AppWidgetSize.APPWIDGET_1x1) {
				entries = getContext().getResources().getStringArray(R.array.appwidget_calsatro_normal);
				entryValues = getContext().getResources().getStringArray(R.array.appwidget_calsatro_normal_value);
				if (appWidgetData.getCalsatroContent0() == null) {
					appWidgetData.setCalsatroContent0(getContext().getString(R.string.calsatro_temperature_value));
				}
			} else {
				entries = getContext().getResources().getStringArray(R.array.appwidget_calsatro_mixed);
				entryValues = getContext().getResources().getStringArray(R.array.appwidget_calsatro_mixed_value);
				if (appWidgetData.getCalsatroContent0() == null) {
					appWidgetData.setCalsatroContent0(getContext().getString(R.string.calsatro_humidity_value));
				}
			}

			// If the stored value is not in entryValues, selectedIndex stays -1 and no item starts
			// checked.
			selectIndexByValue(appWidgetData.getCalsatroContent0());
		}
		else if ("appwidget.config.calsatro.1".equals(key)) {
			setTitle(R.string.pref_appwidget_calsatro_1);
			setOrder(11);

			// Slot 1 always uses the mixed list, the same one slot 0 uses outside the two 1x1
			// cases, so a swap moves values between matching lists.
			entries = getContext().getResources().getStringArray(R.array.appwidget_calsatro_mixed);
			entryValues = getContext().getResources().getStringArray(R.array.appwidget_calsatro_mixed_value);

			if (appWidgetData.getCalsatroContent1() == null) {
				appWidgetData.setCalsatroContent1(getContext().getString(R.string.calsatro_pressure_value));
			}

			selectIndexByValue(appWidgetData.getCalsatroContent1());
		}
		else {
			throw new IllegalArgumentException("Unknown key: " + key);
		}

		setKey(key);
		setDialogTitle(R.string.pref_appwidget_calsatro);
		applySummary();
	}

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// With no positive button, a tap in the single-choice list is the whole interaction, and
		// every tap dismisses the dialog.
		builder.setPositiveButton(null, null);

		builder.setSingleChoiceItems(entries, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tapping the item that is already selected changes nothing and only closes the
				// dialog.
				if(which != selectedIndex) {
					selectedIndex = which;

					String value = entryValues[which];

					if(getKey().equals("appwidget.config.calsatro.0")) {
						if(appWidgetData.getCalsatroContent1() == null) {
							appWidgetData.setCalsatroContent0(value);
						}
						else {
							// The two slots are kept from showing the same value. If slot 1
							// already holds the pick, it takes slot 0's old value. For example,
							// with slot 0 = A and slot 1 = B, picking B for slot 0 gives slot 0 =
							// B and slot 1 = A.
							if (appWidgetData.getCalsatroContent1().equals(value)) {
								appWidgetData.setCalsatroContent1(new String(appWidgetData.getCalsatroContent0()));
								appWidgetData.setCalsatroContent0(value);
							}
							else {
								appWidgetData.setCalsatroContent0(value);
							}
						}
					}
					else {
						// Same swap for slot 1. This branch reads slot 0 without a null check,
						// relying on the .0 constructor having filled it.
						if (appWidgetData.getCalsatroContent0().equals(value)) {
							appWidgetData.setCalsatroContent0(new String(appWidgetData.getCalsatroContent1()));
							appWidgetData.setCalsatroContent1(value);
						}
						else {
							appWidgetData.setCalsatroContent1(value);
						}
					}

					applySummary();

					((EventListener)fragment).onEvent(getKey(), value);
				}

				dialog.dismiss();
			}
		});
	}

	public final void applySummary() {
		if(selectedIndex >= 0 && selectedIndex < entries.length) {
			setSummary(entries[selectedIndex]);
		}
	}

	public final void selectIndexByValue(String value) {
		if(value == null) {
			return;
		}

		for(int i = 0; i < entryValues.length; i++) {
			if(value.equals(entryValues[i])) {
				selectedIndex = i;
				return;
			}
		}
	}

	@Override
	public void onEvent(String eventId, Object param) {
		// Events carrying this preference's own key are skipped. Any other event recomputes the
		// index from its slot, since the sibling's swap may have changed it. A value missing from
		// entryValues keeps the old index.
		if(getKey().equals(eventId) == false) {
			if(getKey().equals("appwidget.config.calsatro.0")) {
				selectIndexByValue(appWidgetData.getCalsatroContent0());
			}
			else {
				selectIndexByValue(appWidgetData.getCalsatroContent1());
			}
			applySummary();
		}
	}
}
