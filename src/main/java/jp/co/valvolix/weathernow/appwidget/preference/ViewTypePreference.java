/*
 * Offers a single-choice dialog of widget view types. It picks a list of labels and a matching
 * list of integer values from resources, based on the widget's category and size. The constructor
 * loads both arrays and preselects the entry whose value equals the widget's current view type. A
 * tap in the dialog writes the chosen kind into the shared AppWidgetData, reports it to the owning
 * fragment under "appwidget.config.viewtype", and then closes the dialog.
 */
package jp.co.valvolix.weathernow.appwidget.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import app.widget.WidgetKind;
import app.widget.WidgetType;
import app.widget.event.EventListener;

import jp.co.valvolix.preference.DialogPreference;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;

public final class ViewTypePreference extends DialogPreference
		implements EventListener {
	
	/**
	 * Receives the change event and is cast to EventListener on each new selection, so it must
	 * implement that interface.
	 */
	public final Fragment fragment;
	public AppWidgetData widgetData;
	
	/**
	 * entries and entryValues are parallel arrays: index i of one labels index i of the other.
	 */
	public String[] entries;
	public int[] entryValues;
	/**
	 * Index checked in the dialog; it stays 0 when no loaded value matches the widget's view type.
	 */
	public int selectedIndex = 0;
	
	public ViewTypePreference(Fragment fragment, AppWidgetData data) {
		super(fragment.getActivity(), null);
		this.fragment = fragment;
		this.widgetData = data;
		
		int arrayId = 0;
		int valuesId = 0;
		
		// For popup sizes other than 4x1, 3x1 and 1x1, both ids stay 0, so no arrays are loaded
		// and no summary is set.
		if (data.getCategory() == WidgetType.POPUP) {
			// ================================================================
			// Popup
			// ================================================================
			switch (widgetData.getSize()) {
			case APPWIDGET_4x1:
				arrayId = R.array.appwidget_popup_viewtype_4x1;
				valuesId = R.array.appwidget_popup_viewtype_4x1_value;
				break;
			case APPWIDGET_3x1:
				arrayId = R.array.appwidget_popup_viewtype_3x1;
				valuesId = R.array.appwidget_popup_viewtype_4x1_value;
				break;
			case APPWIDGET_1x1:
				arrayId = R.array.appwidget_viewtype_normal;
				valuesId = R.array.appwidget_viewtype_normal_value;
				break;
			}
		} else {
			// ================================================================
			// Appwidget
			// ================================================================
			switch (widgetData.getSize()) {
			case APPWIDGET_4x1:
				arrayId = R.array.appwidget_frame_viewtype_4x1;
				valuesId = R.array.appwidget_frame_viewtype_4x1_value;
				break;
			case APPWIDGET_3x1:
				arrayId = R.array.appwidget_frame_viewtype_3x1;
				valuesId = R.array.appwidget_frame_viewtype_4x1_value;
				break;
			case APPWIDGET_2x1:
				arrayId = R.array.appwidget_frame_viewtype_2x1;
				valuesId = R.array.appwidget_frame_viewtype_2x1_value;
				break;
			case APPWIDGET_1x1:
				arrayId = R.array.appwidget_viewtype_normal;
				valuesId = R.array.appwidget_viewtype_normal_value;
				break;
				
			// Any other size leaves the preference disabled, with a fixed summary and no arrays.
			default:
				arrayId = 0;
				valuesId = 0;
				setEnabled(false);
				setSummary(R.string.text_appwidget_viewtype_mixed);
				break;
			}
		}
		// Arrays are loaded only when both ids were chosen; otherwise entries and entryValues stay
		// null.
		if (arrayId != 0 && valuesId != 0) {
			this.entries = getContext()
					.getResources().getStringArray(arrayId);
			
			this.entryValues = getContext()
					.getResources().getIntArray(valuesId);
			
			// Example: if the view type value is 2 and entryValues is {0, 2, 5}, selectedIndex
			// becomes 1 and the summary shows entries[1].
			final int viewtypeValue = widgetData.getViewType().getValue();
			selectValue(viewtypeValue);
		}
		
		
		setTitle(R.string.pref_appwidget_viewtype);
		setDialogTitle(R.string.pref_appwidget_viewtype);
		// Same key as the event sent to the fragment in onClick.
		setKey("appwidget.config.viewtype");
		setOrder(2);
	}
	
	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		builder.setSingleChoiceItems(this.entries, this.selectedIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 値が変更された時
						if (selectedIndex != which) {
							selectedIndex = which;
							setSummary(entries[which]);
							
							// The kind is looked up from the integer value, not from the label.
							widgetData.setViewType(WidgetKind.fromValue(entryValues[which]));
							
							((EventListener) fragment).onEvent(
									"appwidget.config.viewtype",
									widgetData.getViewType());
						}
						dialog.dismiss();
					}
				});
		// A null button text leaves the dialog without an OK button, because tapping a choice
		// already commits it and dismisses the dialog.
		builder.setPositiveButton(null, null);
	}
	
	/**
	 * Linear scan for the first index whose value equals the argument; with no match, the previous
	 * selection and summary are kept.
	 */
	public final void selectValue(int value) {
		for (int i = 0; i < entryValues.length; i++) {
			if (entryValues[i] == value) {
				selectedIndex = i;
				setSummary(entries[i]);
				break;
			}
		}
	}


	@Override
	public void onEvent(String key, Object value) {
	}
	
}
