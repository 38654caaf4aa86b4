/*
 * Preference screen for holiday settings. Each day-of-week list preference sends its new value to
 * HolidayConfig.updateDayType. The auto-configuration item starts HolidayDownloadTask when a
 * network is available. The task shows a cancellable spinner and reloads HolidayConfig off the
 * main thread. It then either refreshes the item's last-updated summary or shows an error dialog
 * chosen from the exception type. downloadTask holds the started task so onPause can cancel it.
 */
package jp.co.valvolix.weathernow.preference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Toast;

import jp.co.valvolix.preference.BasePreferenceFragment;
import app.util.HolidayConfig;
import app.util.NetworkTimeouts;

import java.io.IOException;
import java.net.SocketTimeoutException;

import jp.co.valvolix.preference.ListPreference;
import android.preference.Preference;
import jp.co.valvolix.weathernow.R;

/**
 * 休日設定画面の定義です。
 */
public final class HolidaySettings extends BasePreferenceFragment {
    /**
     * One listener is shared by every day-of-week preference. Returning true lets the preference
     * store the new value as well.
     */
    public Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            HolidayConfig.updateDayType(preference, (String)newValue);
            return true;
        }
    };

    /**
     * Set when a download starts and cleared in onPause.
     */
    public AsyncTask<?, ?, ?> downloadTask;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        if (downloadTask != null) {
            // Only a running task is cancelled, with interruption. A pending or finished task is
            // simply dropped.
            if (downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                downloadTask.cancel(true);
            }
            downloadTask = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_holiday);
        // 「自動設定」
        Preference autoConfigure = findPreference("holiday.autoconfiguration");
        // The summary comes from the stored auto-configuration time; a negative time shows as not
        // yet fetched.
        autoConfigure.setSummary(formatLastUpdated(HolidayConfig.getAutoConfigTime(getActivity())));
        autoConfigure.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (NetworkTimeouts.isNetworkAvailable(getActivity())) {
                    downloadTask = new HolidayDownloadTask(preference).execute();
                } else {
                    Toast.makeText(getActivity(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
                }
                // Returning false reports the click as not handled, both when a download starts
                // and when there is no network.
                return false;
            }
        });
        // 曜日ごとの休日設定
        CharSequence[] keys = getResources().getTextArray(R.array.holiday_dayofweek_keys);
        // Each key in the array must name a ListPreference in preference_holiday, or the cast or
        // the listener call fails.
        for (CharSequence key : keys) {
            ListPreference listPreference = (ListPreference)findPreference(key);
            listPreference.setOnPreferenceChangeListener(preferenceChangeListener);
        }
    }

    public final CharSequence formatLastUpdated(long time) {
        if (time < 0) {
            return "未取得";
        }
        // The date is shown without a time of day, even though the summary says update date and
        // time.
        return DateFormat.format("更新日時: yyyy年M月d日", time);
    }

    public final class HolidayDownloadTask extends AsyncTask<Void, Void, Boolean> {
        public Preference preference;

        public ProgressDialog progressDialog;

        public Exception exception;

        public HolidayDownloadTask(Preference preference) {
            this.preference = preference;
        }

        @Override
        public void onPreExecute() {
            this.progressDialog = new ProgressDialog(getActivity());
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setMessage(getString(R.string.message_in_updating));
            this.progressDialog.setCancelable(true);
            // Cancelling the spinner cancels the task, so onCancelled runs instead of
            // onPostExecute.
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            this.progressDialog.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                HolidayConfig.getInstance(getActivity()).reload();
                return true;
            } catch (Exception e) {
                // The exception is kept so that onPostExecute can choose the error message.
                this.exception = e;
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            this.progressDialog.dismiss();
            if (result) {
                // The summary uses the time the task finished rather than re-reading the stored
                // time.
                preference.setSummary(formatLastUpdated(System.currentTimeMillis()));
                Toast.makeText(getActivity(), R.string.holiday_download_completed,
                    Toast.LENGTH_SHORT).show();
            } else {
                int msg = R.string.download_failed;
                if (exception != null) {
                    // SocketTimeoutException is itself an IOException, so it must be tested first
                    // to get the timeout message. Any other exception keeps the generic message.
                    if (exception instanceof SocketTimeoutException) {
                        msg = R.string.download_failed_timeout;
                    } else if (exception instanceof IOException) {
                        msg = R.string.download_failed_network;
                    }
                }
                new AlertDialog.Builder(getActivity()).setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null).show();
            }
        }

        @Override
        public void onCancelled() {
            // The spinner may already be closed after a user cancel, so it is dismissed only while
            // showing.
            if (progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
    }
}
