/*
 * Lets the user pick how often an app widget refreshes from a list loaded from resources, with the
 * chosen value stored in AppWidgetData. loadOptions picks the weather arrays or the other label
 * and value arrays by view type, brings the stored interval into range and selects its entry. It
 * runs on construction and again on every event. Picking a new entry saves the value and passes it
 * to the hosting fragment, which is cast to EventListener.
 */
package jp.co.valvolix.weathernow.appwidget.preference;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import app.widget.event.EventListener;

import jp.co.valvolix.preference.DialogPreference;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;

public final class RefreshIntervalPreference
        extends DialogPreference implements EventListener {
    /**
     * -1 means no entry is selected; loadOptions sets it from the stored interval.
     */
    public int selectedIndex = -1;

    public String[] labels;

    public int[] values;

    public final Fragment fragment;

    public final AppWidgetData data;

    public RefreshIntervalPreference(Fragment fragment, AppWidgetData data) {
        super(fragment.getActivity(), null);
        this.fragment = fragment;
        this.data = data;

        setTitle(R.string.pref_appwidget_refreshinterval);
        setDialogTitle(R.string.pref_appwidget_refreshinterval);
        setKey("appwidget.config.refreshinterval");
        setOrder(3);

        loadOptions();
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // With no positive button, tapping an item both applies the choice and closes the dialog.
        builder.setPositiveButton(null, null);
        builder.setSingleChoiceItems(labels, selectedIndex, (dialog, which) -> {
                // Choosing the current entry again only closes the dialog, with no save and no
                // event.
                if (selectedIndex != which) {
                    selectedIndex = which;
                    setSummary(labels[which]);
                    data.setInterval(values[which]);
                    ((EventListener) fragment).onEvent("appwidget.config.refreshinterval", data.getInterval());
                }
            dialog.dismiss();
        });
    }

    public final void loadOptions() {
        Resources resources = getContext().getResources();

        switch (data.getViewType()) {
            case WEATHER:
            case FIVE_DAYS:
                labels = resources.getStringArray(R.array.appwidget_refreshinterval_weather);
                values = resources.getIntArray(R.array.appwidget_refreshinterval_weather_value);
                break;

            default:
                labels = resources.getStringArray(R.array.appwidget_refreshinterval_calsatro);
                values = resources.getIntArray(R.array.appwidget_refreshinterval_calsatro_value);
                break;
        }

        // Clamp the stored interval to the available range
        if (data.getInterval() < values[0]) {
            // For example, with values 15, 30 and 60, a stored 5 becomes 15 at index 0 and a
            // stored 120 becomes 60 at index 2.
            data.setInterval(values[0]);
            selectedIndex = 0;
        } else if (data.getInterval() > values[values.length - 1]) {
            data.setInterval(values[values.length - 1]);
            selectedIndex = values.length - 1;
        } else {
            // Inside the range, an entry is selected only by an exact match; the clamping above
            // relies on values being in ascending order.
            for (int i = 0; i < values.length; ++i) {
                if (data.getInterval() == values[i]) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        setSummary(labels[selectedIndex]);
    }

    @Override
    public void onEvent(String key, Object arg) {
        loadOptions();
    }
}
