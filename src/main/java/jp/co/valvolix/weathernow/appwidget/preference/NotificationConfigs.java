/*
 * Configures a widget shown as a notification. It extends the shared AppWidgetConfigs screen with
 * a done/delete menu and a checkbox for the notification icon. Done saves through
 * SaveNotificationTask only once a location is chosen; its finishWithResult schedules an update,
 * replaces the periodic notification job using the stored interval and closes the activity with
 * RESULT_OK. Delete runs DeleteNotificationTask, which removes the stored row, files, notification
 * and periodic job on a worker thread behind a progress spinner, then closes with RESULT_OK. The
 * boolean overrides return fixed answers for this screen.
 */
package jp.co.valvolix.weathernow.appwidget.preference;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import appwidget.job.PeriodicJobs;
import appwidget.job.WidgetJobs;
import app.settings.CategoryAttachment;
import app.widget.AppWidgetStorage;
import app.widget.NotificationHelper;

import jp.co.valvolix.preference.CheckBoxPreference;
import android.preference.Preference;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.content.DatabaseProvider;
import jp.co.valvolix.weathernow.style.AppWidgetStyle;

public class NotificationConfigs
        extends AppWidgetConfigs {

    public static final String TAG = NotificationConfigs.class.getSimpleName();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notification_configs, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks both items as handled; any other id returns false, so the menu
        // event goes on to other handlers.
        switch (item.getItemId()) {
            case R.id.menuitem_done:
                // 0 means no location has been chosen yet
                if (widgetData.getLocationId() == 0) {
                    Toast.makeText(getActivity(), R.string.message_location_is_not_set, Toast.LENGTH_SHORT).show();
                } else {
                    new SaveNotificationTask().execute();
                }
                return true;

            case R.id.menuitem_delete:
                new DeleteNotificationTask().execute();
                return true;
        }

        return false;
    }

    @Override
    public void buildPreferences() {
        // The checkbox is added after the base preferences have been built.
        super.buildPreferences();

        CheckBoxPreference preference = new CheckBoxPreference(getActivity());
        preference.setTitle(R.string.pref_appwidget_notifyicon);
        preference.setSummaryOn(R.string.summary_appwidget_notifyicon_on);
        preference.setSummaryOff(R.string.summary_appwidget_notifyicon_off);
        preference.setChecked(widgetStyle.isShowNotifyIcon());
        // Order 13 fixes its position among the other items of the style category.
        preference.setOrder(13);
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the checkbox's new state; it is written straight into widgetStyle,
                // and returning true lets the box update.
                widgetStyle.showNotifyIcon = (Boolean) newValue;
                return true;
            }
        });
        // The checkbox is wrapped in a CategoryAttachment under this key so updateStyleAlpha can
        // fetch it back; it is only shown once attached to styleCategory.
        preferences.put("appwidget.style.notify.icon", new CategoryAttachment(preference));

        // isNotifyIconEnabled returns true in this class, so the checkbox is attached; a subclass
        // that returns false keeps it registered in the map but not shown.
        if (isNotifyIconEnabled()) {
            preferences.get("appwidget.style.notify.icon").attach(styleCategory);
        }
    }

    @Override
    public void updateStyleAlpha(AppWidgetStyle appWidgetStyle) {
        super.updateStyleAlpha(appWidgetStyle);

        CheckBoxPreference preference = (CheckBoxPreference) preferences.get("appwidget.style.notify.icon").getPreference();
        // Keeps the checkbox in step with the style passed in after the base class has applied it.
        preference.setChecked(appWidgetStyle.isShowNotifyIcon());
    }

    @Override
    public boolean isFrameType() {
        return false;
    }

    public boolean isNotifyIconEnabled() {
        return true;
    }

    @Override
    public boolean showLineStyle() {
        return true;
    }

    @Override
    public boolean showSecondIntent() {
        return false;
    }

    public class DeleteNotificationTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;

        @Override
        public Void doInBackground(Void... params) {
            Log.i(TAG, "Delete notification: " + widgetData.getAppWidgetId());

            // This runs on a worker thread, so the database and file work stays off the main
            // thread.
            int appWidgetId = widgetData.getAppWidgetId();

            Context context = getActivity();
            ContentResolver resolver = context.getContentResolver();
            // Deletes the Notifications rows whose AppWidgetId equals this widget's id, then the
            // widget's files, its posted notification and its periodic job.
            resolver.delete(DatabaseProvider.Notifications.CONTENT_URI,
                    "AppWidgetId=?",
                    new String[]{String.valueOf(appWidgetId)});
            AppWidgetStorage.deleteFiles(context, appWidgetId);
            NotificationHelper.getInstance(context).cancelNotification(appWidgetId);
            PeriodicJobs.cancelNotificationJob(context, appWidgetId);
            return null;
        }

        @Override
        public void onPreExecute() {
            // Created on the main thread before the work starts and dismissed in onPostExecute,
            // which also runs on the main thread.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.message_in_processed));
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    public class SaveNotificationTask
            extends AppWidgetConfigs.SaveTask {
        @Override
        public void finishWithResult() {
            // An update is scheduled first with 0L, then the existing periodic job is cancelled
            // and a new one is scheduled with widgetData's interval.
            WidgetJobs.scheduleNotificationUpdate(getActivity(), widgetData.getAppWidgetId(), 0L, null);
            PeriodicJobs.cancelNotificationJob(getActivity(), widgetData.getAppWidgetId());
            PeriodicJobs.schedulePeriodicNotificationUpdate(getActivity(), widgetData.getAppWidgetId(), widgetData.getInterval());

            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
