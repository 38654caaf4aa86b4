/*
 * Lets the user choose what a tap on the app widget opens, for one of two tap slots held in
 * AppWidgetData. The constructor picks the slot from the key, loads that slot's stored intent and
 * shows a summary. onClick offers a two-item dialog: the first item clears the slot back to
 * default, and the second opens AppListDialogFragment with this object as its listener. When an
 * app is picked, onAppSelected builds an explicit intent for its activity, stores it in the same
 * slot and labels the summary with the app's name.
 */
package jp.co.valvolix.weathernow.appwidget.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;

import app.weather.forecast.AppListDialogFragment;
import app.widget.event.EventListener;

import java.util.List;

import jp.co.valvolix.preference.Preference;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;

public final class IntentPreference extends Preference implements EventListener, AppListDialogFragment.AppSelectedListener {
    public final String key;

    public final AppWidgetData data;

    public Intent intent;

    public final Fragment fragment;

    public IntentPreference(Fragment fragment, AppWidgetData data, String key) {
        super(fragment.getActivity(), null);
        this.fragment = fragment;
        this.data = data;
        this.key = key;

        setKey(key);
        // Slot 0 is used only when key is == to the intent_0 constant; every other key falls
        // through to slot 1, with its own title and order.
        if (key == "appwidget.config.intent_0") {
            setTitle("タッチ設定１");
            setOrder(20);
            intent = data.getIntent0();
        } else {
            setTitle("タッチ設定２");
            setOrder(21);
            intent = data.getIntent1();
        }
        updateSummary();
    }

    public final void updateSummary() {
        if (intent == null) {
            setSummary("デフォルト");
        } else {
            // MATCH_DEFAULT_ONLY limits results to activities that accept the default category. An
            // empty list means the saved target no longer resolves, so a fixed text is shown
            // instead of an app label.
            List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() == 0) {
                setSummary("設定中");
            } else {
                // When several activities match, the label of the first entry is used.
                setSummaryFromLabel(list.get(0));
            }
        }
    }

    public final void setSummaryFromLabel(ResolveInfo info) {
        setSummary(info.loadLabel(getContext().getPackageManager()));
    }

    @Override
    public void onClick() {
        final CharSequence[] items = new CharSequence[]{"デフォルト", "アプリを選択する"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("タッチ動作選択")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position in items: 0 is the default entry and 1 is app
                        // selection.
                        switch (which) {
                            case 0:
                                if (key == "appwidget.config.intent_0") {
                                    data.setIntent0(null);
                                } else {
                                    data.setIntent1(null);
                                }
                                // The field is cleared as well as the data, so updateSummary takes
                                // its null branch and shows the default text.
                                intent = null;
                                updateSummary();
                                break;

                            case 1:
                                AppListDialogFragment dialogFragment = new AppListDialogFragment();
                                // The chosen app arrives later through onAppSelected, not in this
                                // handler.
                                dialogFragment.setListener(IntentPreference.this);
                                dialogFragment.show(
                                        fragment.getActivity().getSupportFragmentManager(), "applist");
                                break;
                        }
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onEvent(String eventName, Object arg) {

    }

    @Override
    public void onAppSelected(ResolveInfo info) {
        // Only the component (package and class name) is set, with no action or data, so the
        // intent targets exactly the picked activity.
        Intent intent = new Intent();
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        this.intent = intent;
        if (key == "appwidget.config.intent_0") {
            data.setIntent0(intent);
        } else {
            data.setIntent1(intent);
        }
        setSummaryFromLabel(info);
    }
}
