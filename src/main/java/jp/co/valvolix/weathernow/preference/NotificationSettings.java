/*
 * Lists notification configurations, stored as app-widget rows with negative AppWidgetId, as
 * preferences on an otherwise empty screen, and opens a configure activity for an existing one or
 * a new one. onResume rebuilds the list only when needsReload is set. needsReload starts true and
 * afterwards becomes true only when the configure screen returns RESULT_OK for request code
 * 0x2001. addNotification picks the first unused negative id by scanning existing ids in
 * descending order. The ListView and empty TextView are bound in onCreateView and released in
 * onDestroyView.
 */
package jp.co.valvolix.weathernow.preference;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.widget.AppWidgetSize;
import app.widget.WidgetKind;
import app.widget.WidgetType;
import app.settings.AppSettings;
import app.settings.AppWidgetPreference;
import jp.co.valvolix.preference.BasePreferenceFragment;

import java.util.HashSet;
import java.util.Set;

import android.preference.Preference;
import android.preference.PreferenceGroup;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;
import jp.co.valvolix.weathernow.content.DatabaseProvider;

/**
 * 通知設定の編集画面です.
 */
public final class NotificationSettings extends BasePreferenceFragment {

	/** 表示対象があるリスト */
	public ListView listView;

	/** 表示対象のない際の表示Text */
	public TextView emptyView;

	/** 通知設定のデータをストレージから再読み込みするか. */
	public boolean needsReload = true;

	/**
	 * 通知設定の一覧項目のプリファレンス.
	 */
	public static class NotificationPreference extends AppWidgetPreference {

		public NotificationPreference(Context context, AppWidgetData appWidgetData) {
			super(context, appWidgetData);
			// the platform sorts by the stored order
			setOrder(getOrder());
		}

		/**
		 * 通知設定のAppWidgetIdは負数のため、符号を反転した値を返します.
		 */
		@Override
		public int getOrder() {
			// For example, ids -1, -2 and -5 give orders 1, 2 and 5, so rows sort by the size of
			// the id even though they are loaded through a HashSet.
			return -getAppWidgetData().getAppWidgetId();
		}
	}

	/**
	 * Each row opens the configure action with its own data and request code 0x2001, which
	 * onActivityResult uses to decide whether to reload. The click returns false.
	 */
	public static Preference createNotificationPreference(final Fragment fragment,
	                                                      final AppWidgetData data) {
		Preference preference = new NotificationPreference(fragment.getActivity(), data);
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent("noxi.weathernow.action.NOTIFICATION_CONFIGURE");
				intent.putExtra("appWidgetData", data);
				fragment.startActivityForResult(intent, 0x2001);
				return false;
			}
		});
		return preference;
	}

	/**
	 * タイトルバーのメニューでの項目選択時に呼び出されるイベントコールバックメソッド
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.menuitem_add_notify) {
			addNotification();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (needsReload) {
			needsReload = false;

			PreferenceGroup group = getPreferenceScreen();
			// All rows are removed before reloading so none are duplicated. A null result, from no
			// rows or a failed query, shows the empty text instead of the list.
			group.removeAll();
			Set<AppWidgetData> list = loadNotificationData();
			if (list == null) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				for (AppWidgetData data : list) {
					Preference preference = createNotificationPreference(NotificationSettings.this, data);
					group.addPreference(preference);
				}
			}
		}
	}

	/**
	 * 通知設定を追加します.
	 */
	public final void addNotification() {
		Cursor cursor = null;
		// Any exception during the query or the launch ends the method without opening the
		// configure screen. The cursor is closed in finally in either case.
		try {
			// 既存のDBから未使用のマイナスIDを取得
			final String[] projection = {
					"AppWidgetId"
			};
			// Only negative ids are notification rows, and sorting DESC returns -1, -2, -3 and so
			// on first.
			final String selection = "AppWidgetId<0";
			ContentResolver cr = getActivity().getContentResolver();
			cursor = cr.query(DatabaseProvider.AppWidget.CONTENT_URI, projection, selection,
					null, "AppWidgetId DESC");

			// 天気のデフォルト設定でAppWidgetDataを作成します。
			AppWidgetData data = new AppWidgetData();
			data.setAppWidgetId(-1);
			// Defaults to the saved current location id, or 0 if none is saved.
			data.setLocationId(AppSettings.getInstance(getActivity()).getInt("CurrentLocationId", 0));
			data.setCategory(WidgetType.NOTIFICATION);
			data.setSize(AppWidgetSize.APPWIDGET_4x1);
			data.setViewType(WidgetKind.WEATHER);
			// 未使用のマイナスIDを取得
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					if (getAppWidgetId(cursor) == data.getAppWidgetId()) {
						data.setAppWidgetId(data.getAppWidgetId() - 1);
						continue;
					}
					break;
				} while (cursor.moveToNext());
			}

			Intent intent = new Intent("noxi.weathernow.action.NOTIFICATION_CONFIGURE");
			intent.putExtra("appWidgetData", data);
			// Uses the same request code as row clicks, so a successful save reloads the list on
			// the next onResume.
			startActivityForResult(intent, 0x2001);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * カーソルの現在行のAppWidgetIdを取得します.
	 *
	 * @return AppWidgetId
	 */
	public final int getAppWidgetId(Cursor cursor) {
		// The column is looked up by name on each call, so AppWidgetId must be in the cursor's
		// projection.
		return cursor.getInt(
				cursor.getColumnIndex("AppWidgetId"));
	}

	/**
	 * 通知設定のデータを取得します.
	 *
	 * @return 通知設定のデータ
	 */
	public final Set<AppWidgetData> loadNotificationData() {
		Cursor cursor = null;
		try {
			ContentResolver cr = getActivity().getContentResolver();
			cursor = cr.query(DatabaseProvider.AppWidget.CONTENT_URI, null,
					"AppWidgetId<0", null, null);
			// Zero rows return null rather than an empty set, and onResume treats null as the
			// empty state.
			if (cursor.getCount() == 0) {
				// 存在しない
				return null;
			}

			Set<AppWidgetData> widgetList = new HashSet<AppWidgetData>();
			while (cursor.moveToNext()) {
				widgetList.add(new AppWidgetData(cursor));
			}
			return widgetList;
		} catch (Exception e) {
			// A failed query also returns null, so the caller cannot tell it apart from having no
			// rows.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Any other result, including a cancel from the configure screen, sets needsReload to false.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 設定画面からの遷移のみリロードします。
		needsReload = (requestCode == 0x2001) && (resultCode == Activity.RESULT_OK);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// The screen starts empty; onResume fills it in code.
		addPreferencesFromResource(R.xml.empty_preference);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.preference_notification, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The list and empty views come from the layout built by the superclass, and onResume
		// depends on both being set.
		listView = (ListView) view.findViewById(android.R.id.list);
		emptyView = (TextView) view.findViewById(android.R.id.empty);
		emptyView.setText(R.string.text_no_notification);

		return view;
	}

	@Override
	public void onDestroyView() {
		// The view references are cleared before super, so the fragment holds no views once they
		// are destroyed.
		listView = null;
		emptyView = null;
		super.onDestroyView();
	}
}
