/*
 * Lets the user choose when an app widget refreshes: one of two fixed modes, or a specific time
 * picked from a second dialog. The choice lives in AppWidgetData's time, where -10 and -11 select
 * the fixed entries and any other value means a chosen time. The constructor loads labels (a
 * separate set for 1x1 widgets) and values from resources, maps the stored time to one of three
 * entries and shows the summary. Each change is saved to data and reported to the hosting fragment
 * as an appwidget.config.refreshtime event.
 */
package jp.co.valvolix.weathernow.appwidget.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import app.widget.AppWidgetSize;
import app.widget.event.EventListener;

import jp.co.valvolix.preference.DialogPreference;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;

public final class RefreshTimePreference
        extends DialogPreference implements EventListener {
    /**
     * Entries 0 and 1 are the fixed modes; entry 2 is the by-time choice, whose label
     * updateSummary replaces with the formatted time.
     */
    public int selectedIndex = 0;

    public String[] labels;

    public int[] values;

    public AppWidgetData data;

    public final Fragment fragment;

    public RefreshTimePreference(Fragment fragment, AppWidgetData data) {
        super(fragment.getActivity(), null);
        this.fragment = fragment;
        this.data = data;

        // Only the labels differ for 1x1 widgets; the same values array is used for every size.
        if (data.getSize() == AppWidgetSize.APPWIDGET_1x1) {
            labels = getContext().getResources().getStringArray(R.array.appwidget_refreshtime_1x1);
        } else {
            labels = getContext().getResources().getStringArray(R.array.appwidget_refreshtime);
        }
        values = getContext().getResources().getIntArray(R.array.appwidget_refreshtime_value);
        // -10 and -11 are the two fixed choices, anything else is a chosen time
        switch (data.getTime()) {
            case -10:
                selectedIndex = 0;
                break;

            case -11:
                selectedIndex = 1;
                break;

            default:
                selectedIndex = 2;
                break;
        }

        setTitle(R.string.pref_appwidget_refreshtime);
        setDialogTitle(R.string.pref_appwidget_refreshtime);
        setKey("appwidget.config.refreshtime");
        setOrder(1);

        updateSummary();
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setPositiveButton(null, null);
        builder.setSingleChoiceItems(labels, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Entry 2 always opens the time list, even when it is already selected, so a
                // different time can be picked; the first dialog still closes below.
                if (which == 2) {
                    showByTimeDialog();
                } else {
                    if (which != selectedIndex) {
                        selectedIndex = which;
                        // values[which] is the stored code for the tapped entry, taken from the
                        // same position as its label.
                        data.setTime(values[which]);
                        updateSummary();
                        ((EventListener) fragment).onEvent("appwidget.config.refreshtime", data.getTime());
                    }
                }
                dialog.dismiss();
            }
        });
    }

    public final void updateSummary() {
        if (selectedIndex < 2) {
            setSummary(labels[selectedIndex]);
        } else {
            // The raw stored time is passed as the format argument.
            setSummary(getContext().getString(R.string.summary_appwidget_refreshtime_bytime, data.getTime()));
        }
    }

    public final void showByTimeDialog() {
        // These local arrays shadow the fields, so values below refers to the by-time list.
        final String[] items = getContext().getResources().getStringArray(R.array.appwidget_refreshtime_bytime);
        final int[] values = getContext().getResources().getIntArray(R.array.appwidget_refreshtime_bytime_value);
        int checkedIndex = -1;

        // Only positive times are looked up. For -10, -11 or a time missing from the list,
        // checkedIndex stays -1 and no item is pre-checked.
        if (data.getTime() > 0) {
            for (int i = 0; i < values.length; ++i) {
                if (values[i] == data.getTime()) {
                    checkedIndex = i;
                    break;
                }
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.pref_appwidget_refreshtime_bytime)
                .setNegativeButton(android.R.string.cancel, null)
                .setSingleChoiceItems(items, checkedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // selectedIndex moves to 2 only once a time is actually picked; Cancel
                        // leaves the previous entry and the data unchanged.
                        selectedIndex = 2;
                        data.setTime(values[which]);
                        updateSummary();
                        ((EventListener) fragment).onEvent("appwidget.config.refreshtime", data.getTime());
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Events from other preferences change nothing here.
     */
    @Override
    public void onEvent(String key, Object arg) {
    }
}
