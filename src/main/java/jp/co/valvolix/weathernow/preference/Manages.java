/*
 * Builds the app-management settings screen: a location-database update, a settings reset that
 * only shows a not-ready toast, a cache clear with a size summary, and a license status entry.
 * Long-running work runs in AsyncTask subclasses that show a progress dialog in onPreExecute and
 * report back with a toast or alert in onPostExecute. cacheSize is shared between the size lookup
 * started in onResume and the clear task. A value of -1 means not yet measured, and the clear task
 * sets it to 0 so the lookup does not start again.
 */
package jp.co.valvolix.weathernow.preference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;
import android.widget.Toast;

import app.settings.CacheUtils;
import app.util.NetworkTimeouts;
import jp.co.valvolix.preference.BasePreferenceFragment;
import app.calsatro.factory.CalsatroFactoryKt;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.SocketTimeoutException;

import android.preference.Preference;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.license.LicenseService;

/**
 * アプリケーション管理Preferenceの表示を担います.
 */
public final class Manages extends BasePreferenceFragment {
	/* キャッシュのサイズ */
	public long cacheSize = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preference_manage);

		// 地域データベース更新イベント
		findPreference("manage.database.location").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The update starts only when a network is available. Otherwise a long toast
				// explains why nothing happened.
				if (NetworkTimeouts.isNetworkAvailable(getActivity())) {
					new LocationDatabaseUpdateTask().execute();
				} else {
					Toast.makeText(getActivity(), R.string.network_not_found, Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});

		// 設定初期化
		findPreference("manage.database.reset").setOnPreferenceClickListener(new NotReadyClickListener());

		// キャッシュクリア
		findPreference("manage.cache.all").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				new ClearCacheTask().execute();

				return true;
			}
		});

		// ライセンス管理
		Preference mangePreference = findPreference("manage.license.status");
		if (LicenseService.isLicensed(getActivity())) {
			// ライセンス・ステータスをステータス表示に変更
			mangePreference.setSummary(R.string.summary_manage_license_licensed);
		} else {
			// ライセンス・ステータスをチェック
			mangePreference.setSummary(R.string.summary_manage_license_not_licensed);
			// Only an unlicensed install gets a click handler, so tapping the status row on a
			// licensed install does nothing.
			mangePreference.setOnPreferenceClickListener(new LicenseCheckClickListener());
		}

		// デバッグ設定を削除
		getPreferenceScreen().removePreference(findPreference("debug"));
	}

	/**
	 * 準備中であることを通知するクリックリスナー.
	 */
	public static class NotReadyClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Toast.makeText(preference.getContext(), "準備中です。。。", Toast.LENGTH_SHORT).show();
			return true;
		}
	}

	/**
	 * キャッシュのクリアを行います.
	 */
	public class ClearCacheTask extends AsyncTask<Void, Void, Exception> {
		/** プログレスダイアログ */
		public SoftReference<ProgressDialog> progressDialogRef;

		/**
		 * Clears the internal cache, then the external one. An exception is returned rather than
		 * thrown so onPostExecute can report it; a failure on the internal clear skips the
		 * external clear.
		 */
		@Override
		public Exception doInBackground(Void... params) {
			try {
				// 内部キャッシュのクリア
				CacheUtils.clearInternalCache(getActivity());

				// 外部キャッシュのクリア
				CacheUtils.clearExternalCache(getActivity());
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		@Override
		public void onPostExecute(Exception e) {
			// The dialog is held only through a SoftReference, so both the reference and its value
			// are checked before dismissing.
			if (progressDialogRef != null) {
				ProgressDialog progressDialog = progressDialogRef.get();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
			if (e == null) {
				// メッセージ表示
				Toast.makeText(getActivity(), R.string.message_clear_cache_success, Toast.LENGTH_SHORT).show();
				// キャッシュサイズも0にする
				cacheSize = 0;
				// Setting the size to 0 without measuring again keeps onResume from starting
				// another lookup. The summary then shows the formatted zero size.
				updateCacheSummary(false);
			} else {
				String msg = getString(R.string.message_clear_cache_failed, e.getMessage());
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onPreExecute() {
			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.message_in_processed));
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();

			// ソフト参照で保持しておく
			progressDialogRef = new SoftReference<ProgressDialog>(progressDialog);
		}
	}

	/**
	 * 地域データベースを更新します.
	 */
	public class LocationDatabaseUpdateTask extends AsyncTask<Void, Void, Boolean> {
		public ProgressDialog progressDialog;
		public Exception exception;

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// If the activity is gone, no update runs but true is still returned, so success
				// is reported.
				FragmentActivity activity = getActivity();
				if (activity != null) {
					CalsatroFactoryKt.createAreaService(activity).updateIfInvalidBlocking(true);
				}
				return true;
			} catch (Exception e) {
				// Saved for onPostExecute, which chooses the failure message based on its type.
				exception = e;
			}
			return false;
		}

		private void cancelTask(DialogInterface dialog) {
			// cancel(true) may interrupt the worker thread. AsyncTask then calls onCancelled
			// instead of onPostExecute, so neither the toast nor the alert appears.
			cancel(true);
		}

		@Override
		public void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				Toast.makeText(getActivity(), R.string.location_database_success, Toast.LENGTH_SHORT).show();
			} else {
				int msgId = R.string.download_failed;
				if (exception != null) {
					// SocketTimeoutException is tested first because it is itself an IOException.
					// Any other exception keeps the generic download_failed message.
					if (exception instanceof SocketTimeoutException) {
						msgId = R.string.download_failed_timeout;
					} else if (exception instanceof IOException) {
						msgId = R.string.download_failed_network;
					}
				}
				new AlertDialog.Builder(getActivity())
						.setMessage(msgId)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		}

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getText(R.string.diamsg_check_location_database));
			// Unlike the cache dialog, this one can be cancelled, and backing out cancels the task
			// through cancelTask.
			progressDialog.setCancelable(true);

			// キャンセル時はタスクを中止する
			progressDialog.setOnCancelListener(this::cancelTask);

			progressDialog.show();
		}
	}

	/**
	 * ライセンスの確認ボタンのクリックイベント.
	 * ライセンス管理サービスを呼び出します.
	 */
	public class LicenseCheckClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference locationStatus) {
			Intent intent = new Intent(getActivity(), LicenseService.class);
			// The check itself runs in LicenseService. This listener only starts it and shows a
			// checking toast, and does not update the summary.
			getActivity().startService(intent);

			Toast.makeText(getActivity(), R.string.message_license_checking, Toast.LENGTH_SHORT).show();
			return true;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		if (cacheSize == -1) {
			// キャッシュサイズを取得
			new AsyncTask<Void, Void, Long>() {
				public boolean failed = false;

				@Override
				public Long doInBackground(Void... params) {
					FragmentActivity activity = getActivity();
					if (activity == null) {
						return Long.valueOf(0);
					}
					// The internal size is always counted. If the external lookup throws, failed
					// is set, only the internal size is returned, and the summary leaves out the
					// size.
					long size = CacheUtils.getInternalCacheSize(activity);
					try {
						size += CacheUtils.getExternalCacheSize(activity);
					} catch (Exception e) {
						failed = true;
					}
					return Long.valueOf(size);
				}

				@Override
				public void onPostExecute(Long result) {
					cacheSize = result.longValue();
					updateCacheSummary(failed);
				}
			}.execute();
		}
	}

	/**
	 * キャッシュサイズのサマリを更新します.
	 *
	 * @param cacheFailed 外部キャッシュサイズの取得に失敗した場合にtrue
	 */
	public final void updateCacheSummary(boolean cacheFailed) {
		String summary;
		// On failure the summary is the plain text without a size. Otherwise cacheSize is
		// formatted, so 1536 bytes shows as about 1.5 kB.
		if (cacheFailed) {
			summary = getString(R.string.summary_manage_cache_all);
		} else {
			summary = getString(R.string.summary_manage_cache_all_size, Formatter.formatFileSize(getActivity(), cacheSize));
		}
		findPreference("manage.cache.all").setSummary(summary);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
