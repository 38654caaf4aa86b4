/*
 * Applies the device theme, loads AppSettings and, on a fresh start only, checks that external
 * storage is mounted. When first-run setup is not finished it starts InitFragment. Otherwise it
 * starts LicenseService if the stored license timestamp is missing, in the future, or more than a
 * week old. If storage is not mounted, StorageDialog is shown and dismissing it finishes the
 * activity. getPrefs is null after onDestroy.
 */
package jp.co.valvolix.weathernow.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import app.settings.AppSettings;
import app.weather.forecast.InitFragment;
import app.util.DeviceUtils;

import jp.co.valvolix.app.FragmentActivity;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.license.LicenseService;

public abstract class BaseActivity extends FragmentActivity {
	public AppSettings prefs;

	public static final class StorageDialog extends android.support.v4.app.DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(R.string.message_externalstrage_nondetect)
				.setPositiveButton(android.R.string.ok, null)
				.create();
			return dialog;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// Any dismissal, by the OK button or otherwise, ends the host activity.
			getActivity().finish();
		}
	}

	/**
	 * Returns true only for MEDIA_MOUNTED; read-only and every other state counts as not mounted
	 * and shows the dialog.
	 */
	public final boolean checkStorageMounted() {
		String status = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			new StorageDialog().show(getSupportFragmentManager(), "dialog.storage");
			return false;
		} else {
			return true;
		}
	}

	public final AppSettings getPrefs() { return prefs; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to everything created from then on.
		setTheme(DeviceUtils.getAppThemeRes(this));
		super.onCreate(savedInstanceState);
		prefs = AppSettings.getPreferences(this);
		// Restored instances skip the storage, setup and license checks, so they run only on a
		// fresh launch.
		if (savedInstanceState != null) return;
		if (!checkStorageMounted()) return;

		if (!prefs.getBoolean("weathernow.init.completed-v2", false)) {
			InitFragment.start(getSupportFragmentManager());
		} else {
			// 毎週一回は、ライセンスサービスを起動する
			final long last = prefs.getLong("weathernow.common.license_timestamp", 0);
			final long now  = System.currentTimeMillis() - last;
			// A week is 604,800,000 ms, which still fits in int. Example: a timestamp 8 days old
			// gives about 691,200,000 and starts the service. A clock set back makes now negative
			// and also starts it.
			if (last == 0 || now < 0 || now > (1000 * 60 * 60 * 24 * 7)) {
				Intent intent = new Intent(getApplicationContext(), LicenseService.class);
				startService(intent);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		prefs = null;
	}
}
