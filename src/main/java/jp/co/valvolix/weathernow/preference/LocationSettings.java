/*
 * Lets the user pick, add, edit and delete saved locations and turn current-position use on or
 * off, showing each location as a LocationPreference inside selectCategory. onCreate reads the
 * selected id, wires the positioning checkbox only when the device has the location feature, and
 * fills the list. Tapping a row opens a popup whose actions report the choice to the host activity
 * through LocationChangeListener. The id -100 stands for the current-position entry throughout
 * this code, and enabling positioning makes it the selected id. Turning positioning on goes
 * through the foreground permission request and, on Android Q and later, a background-permission
 * dialog before enablePositioning runs.
 */
package jp.co.valvolix.weathernow.preference;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import app.widget.AppWidgetStorage;
import app.location.LocationPreferencesKt;
import app.settings.AppSettings;
import app.settings.CurrentLocationLoadTask;
import app.settings.LocationPreference;
import app.util.DeviceUtils;
import jp.co.valvolix.preference.BasePreferenceFragment;
import app.ui.widgets.ActionPopupMenu;
import app.ui.widgets.PopupMenuItem;
import app.calsatro.dao.WeatherRepositories;
import app.calsatro.factory.CalsatroFactoryKt;
import app.location.repository.LocationProvider;
import app.location.service.LocationService;
import app.data.core.permission.PermissionUtils;

import java.util.HashSet;
import java.util.Set;

import jp.co.valvolix.preference.CheckBoxAndSettingPreference;
import android.preference.Preference;
import jp.co.valvolix.preference.PreferenceCategory;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.location.SelectLocationActivity;
import jp.valvolix.weathernow.location.model.LocationData;

/**
 * 地域設定のPreferenceFragment.
 */
public final class LocationSettings extends BasePreferenceFragment {

	/** 地域選択のリスナー */
	public interface LocationChangeListener {
		/** 地域が選択された. */
		void onLocationSelected(LocationData location);

		/** 選択中の地域IDが変更された. */
		void onCurrentLocationIdChanged(int locationId);
	}

	/* 地域選択のカテゴリ */
	public PreferenceCategory selectCategory;
	/* Preferenceの設定 */
	public AppSettings preferences;
	/* 地域情報Model */
	public LocationService locationRepository;
	/* 地域変更時のイベントリスナー */
	public LocationChangeListener locationListener;
	/* 位置情報機能判定フラグ */
	public boolean positioningEnabled;
	/* 位置情報使用チェックボタン */
	public CheckBoxAndSettingPreference positioningPreference;
	/* 現在選択中の地域ID */
	public int currentLocationId;
	/* 現在地情報の読み込みタスク */
	public CurrentLocationLoadTask loadTask;

	/**
	 * 現在地使用設定の変更リスナー.
	 */
	public Preference.OnPreferenceChangeListener positioningChangeListener = this::onPositioningChanged;

	/**
	 * 地域をクリックした時のイベントリスナー
	 */
	public Preference.OnPreferenceClickListener locationClickListener = new Preference.OnPreferenceClickListener() {

		// Builds a popup anchored on the tapped row. The select action is always offered, edit
		// only for ids other than -100, and delete only for such ids when the row is not the
		// selected one.
		@Override
		public boolean onPreferenceClick(Preference locationItem) {
			final LocationPreference locationPreference = (LocationPreference) locationItem;

			ActionPopupMenu dialog = new ActionPopupMenu(locationPreference.getItemView());

			dialog.addItem(new PopupMenuItem("決定", getResources().getDrawable(R.drawable.ic_location_select_white),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 地域変更のコールバック
							locationListener.onLocationSelected(locationPreference.getLocation());
							// Stored before any rows change, so rows built later in
							// onActivityResult and addCurrentLocationPreference compare against
							// the new selection.
							currentLocationId = locationPreference.getLocationId();

							// 選択中地域を更新
							LocationPreference pref = null;
							// Every child of selectCategory is cast to LocationPreference here.
							// All rows are cleared first and then only the tapped one is marked,
							// so exactly one row ends up selected.
							final int count = selectCategory.getPreferenceCount();
							for (int i = 0; i < count; i++) {
								pref = (LocationPreference) selectCategory.getPreference(i);
								pref.setSelected(false);
							}
							locationPreference.setSelected(true);

							dialog.dismiss();
						}
					}));

			// -100 is the id this screen uses for the current-position entry, so that row gets no
			// edit or delete action.
			if (locationPreference.getLocationId() != -100) {
				dialog.addItem(new PopupMenuItem("編集", getResources().getDrawable(R.drawable.ic_location_edit_white),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 選択された地域を編集する画面へ遷移する
								Intent intent = new Intent(getActivity(), SelectLocationActivity.class);
								intent.putExtra("locationData", locationPreference.getLocation());
								// Request code 1 is shared with the add menu item, so
								// onActivityResult handles both edits and additions.
								startActivityForResult(intent, 1);

								dialog.dismiss();
							}
						}));

				// The selected row gets no delete action, so the location whose id is
				// currentLocationId cannot be removed from this popup.
				if (!locationPreference.isSelected()) {
					// 選択中ではなければ削除可能とする
					dialog.addItem(new PopupMenuItem("削除", getResources().getDrawable(R.drawable.ic_location_delete_white),
							new LocationDeleteListener(dialog, locationPreference)));
				}
			}

			dialog.showAt();

			// Returns false, so the tap is not reported to the preference framework as handled.
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The XML must define the keys looked up below: location.positioning,
		// category.location.positioning and category.location.select.
		addPreferencesFromResource(R.xml.preference_location);

		// 設定が使えるかチェック
		positioningEnabled = LocationPreferencesKt.hasLocationFeature(getActivity());

		// 現在地イベント・リスナーの登録
		try {
			// A host activity that does not implement LocationChangeListener fails here at
			// creation, so later code can call locationListener without a type check.
			locationListener = (LocationChangeListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implements OnLocationChangedListener");
		}

		// Preferenceの取得
		preferences = AppSettings.getInstance(getActivity());

		// 地域DB
		locationRepository = new LocationService(LocationProvider.Companion.getInstance(getActivity()),
				WeatherRepositories.Factory.getInstance(getActivity()));

		// 選択中ID
		if (getArguments() == null) {
			// Fragment arguments take priority over the saved setting. With neither value present
			// the id is 0, which marks a row selected only if its id is 0.
			currentLocationId = preferences.getInt("CurrentLocationId", 0);
		} else {
			currentLocationId = getArguments().getInt("locationId", 0);
		}

		// When the feature is absent, the whole positioning category is removed and
		// positioningPreference stays null. addLocationPreferences tests positioningEnabled first,
		// so that null is never read.
		if (positioningEnabled) {
			positioningPreference = (CheckBoxAndSettingPreference) findPreference("location.positioning");
			positioningPreference.setOnPreferenceChangeListener(positioningChangeListener);
		} else {
			getPreferenceScreen().removePreference(findPreference("category.location.positioning"));
		}

		// Must be resolved before addLocationPreferences, which adds every row to this category.
		selectCategory = (PreferenceCategory) findPreference("category.location.select");

		// 地域一覧の表示
		addLocationPreferences();
	}

	/**
	 * オプションメニューを表示
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.preference_location, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * 地域削除時のイベントリスナー
	 */
	public class LocationDeleteListener implements OnClickListener {

		public final ActionPopupMenu dialog;
		public final LocationPreference locationPreference;

		/**
		 * Keeps the popup and the row it was built for, so onClick can dismiss the one and delete
		 * the other.
		 */
		public LocationDeleteListener(ActionPopupMenu dialog, LocationPreference locationPreference) {
			this.dialog = dialog;
			this.locationPreference = locationPreference;
		}

		/**
		 * 削除
		 */
		@Override
		public void onClick(View v) {

			// 使用中の場合は削除しない
			AppWidgetStorage appWidgetStorage = AppWidgetStorage.getInstance(getActivity());
			// Any app-widget row whose LocationId equals this location blocks deletion.
			final boolean exists =
					appWidgetStorage.exists("LocationId=?", new String[]{String.valueOf(locationPreference.getLocationId())});
			if (exists) {
				Toast.makeText(getActivity(), R.string.toastmessage_location_use_in_appwidget, Toast.LENGTH_SHORT).show();
			} else {
				// 地域を削除する
				locationRepository.deleteSelectedLocation(locationPreference.getLocationId());
				// プリファレンスを削除して地域一覧に反映する
				selectCategory.removePreference(locationPreference);
				// The toast shows the numeric id of the deleted location through the format
				// argument.
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.toastmessage_location_delete, locationPreference.getLocationId()),
						Toast.LENGTH_SHORT).show();
			}

			dialog.dismiss();
		}
	}

	/**
	 * タイトルバーのメニューでの項目選択時に呼び出されるイベントコールバックメソッド
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		final int itemId = menuItem.getItemId();
		if (itemId == R.id.menuitem_add_location) {
			// 地域の追加
			Intent intent = new Intent(getActivity(), SelectLocationActivity.class);
			// No extra is passed, so the returned id comes back through the same request-code-1
			// path used for edits.
			startActivityForResult(intent, 1);
			return true;
		}
		return false;
	}

	/**
	 * 地域情報のプリファレンスを追加する.
	 */
	public final void addLocationPreferences() {
		// 地域情報一覧を取得
		Set<LocationData> locations = new HashSet<LocationData>(
				locationRepository.getSelectedLocationsExcludeGeo());
		// The locations were copied into a HashSet, which drops entries equal by equals and
		// hashCode. Rows are therefore added in the set's iteration order, each marked selected
		// when its id equals currentLocationId.
		for (LocationData location : locations) {
			LocationPreference locationPreference =
					new LocationPreference(getActivity(), location, (location.getId() == currentLocationId));
			locationPreference.setOnPreferenceClickListener(locationClickListener);

			selectCategory.addPreference(locationPreference);
		}
		// The current-position row is added separately, and only when the feature exists and the
		// checkbox is on. Testing positioningEnabled first keeps a null positioningPreference from
		// being read.
		if (positioningEnabled && positioningPreference.isChecked()) {
			addCurrentLocationPreference();
		}
	}

	/**
	 * 現在地を表示します。
	 */
	public final void addCurrentLocationPreference() {
		// currentLocation is assigned inside the condition only when the saved position is not
		// stale, because || stops at the first true test. The else branch runs only after that
		// assignment.
		LocationData currentLocation;
		if (LocationPreferencesKt.isPositioningStale(preferences)
				|| !(currentLocation = locationRepository.getSelectedLocation(-100)).getPointCalsatroCode()
						.isNotEmpty()) {
			// 保存済みの現在地が使えない場合は仮の現在地を表示し、読み込みタスクで更新する
			currentLocation = LocationData.Companion.getEmptyGeo();
			// Placeholder row built from the empty geo location. For example, a stale position
			// with currentLocationId -100 gives a selected placeholder that the load task then
			// updates.
			LocationPreference defaultCurrentPreference = new LocationPreference(getActivity(),
					currentLocation, (-100 == currentLocationId));
			defaultCurrentPreference.setOnPreferenceClickListener(locationClickListener);
			selectCategory.addPreference(defaultCurrentPreference);

			// The task is given the placeholder preference to fill in. Each call replaces
			// loadTask, and onPause cancels the task if it is still running.
			loadTask = new CurrentLocationLoadTask(getActivity(), defaultCurrentPreference);
			loadTask.execute();
		} else {
			// 保存済みの現在地を表示する
			LocationPreference currentPreference = new LocationPreference(getActivity(),
					currentLocation, (currentLocation.getId() == currentLocationId));
			currentPreference.setOnPreferenceClickListener(locationClickListener);
			selectCategory.addPreference(currentPreference);
		}
	}

	/**
	 * バックグランド位置情報の許可/不許可の結果.
	 * @param grantResults パーミッションの許可・不許可の結果
	 */
	public final void onBackgroundPermissionResult(int[] grantResults) {
		// grantResults is not read, so positioning is turned on whether or not background access
		// was granted.
		enablePositioning();
	}

	/**
	 * 位置情報の許可/不許可の結果.
	 * @param grantResults パーミッションの許可・不許可の結果
	 */
	public final void onLocationPermissionResult(int[] grantResults) {
		// Both requested permissions, coarse and fine, must be granted. Any denial leaves
		// positioning off, because onPositioningChanged returned false while the request was
		// pending.
		if (grantResults.length >= 2 &&
				grantResults[0] == PackageManager.PERMISSION_GRANTED &&
				grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			// On Android Q and later the background dialog runs first. enablePositioning then
			// follows from its OK path via onBackgroundPermissionResult, or from its cancel
			// listener.
			if (DeviceUtils.isAtLeastQ()) {
				showBackgroundPermissionDialog();
			} else {
				enablePositioning();
			}
		}
	}

	/**
	 * パーミッション許可要求のリクエストコード.
	 */
	private static final int REQUESTCODE_LOCATION = 100;

	/**
	 * パーミッション許可要求のリクエストコード(バックグラウンド位置情報).
	 */
	private static final int REQUESTCODE_LOCATION_BG = 101;

	/**
	 * 現在地使用設定の変更時に位置情報の設定を変更するコールバック.
	 * @param preference 変更されたプリファレンス
	 * @param newValue 新しい設定値
	 * @return 変更を反映する場合true
	 */
	private boolean onPositioningChanged(Preference preference, Object newValue) {
		boolean value = (Boolean) newValue;

		if (value) {
			// When permission is already held, enablePositioning checks the box itself and the
			// true return confirms the change.
			if (PermissionUtils.hasLocationPermission(getActivity())) {
				// パーミッションあり
				enablePositioning();
			} else {
				requestLocationPermission();
				// Returning false keeps the box unchecked for now. The permission-result path
				// checks it later through enablePositioning.
				return false;
			}
		} else {
			// 現在地を使用しているウィジェットが存在する場合は変更しない
			AppWidgetStorage appWidgetStorage = AppWidgetStorage.getInstance(getActivity());
			// If any widget uses location -100, switching off is refused and returning false keeps
			// the box checked.
			boolean exists = appWidgetStorage.exists("LocationId=?",
					new String[]{String.valueOf(-100)});
			if (exists) {
				Toast.makeText(getActivity(), R.string.toastmessage_location_positioning_cannot_off, Toast.LENGTH_SHORT).show();
				return false;
			}

			positioningPreference.setChecked(value);
			// Removes the stored current-position location through a newly created location
			// service rather than through locationRepository.
			CalsatroFactoryKt.createLocationService(getActivity()).deleteSelectedLocation(-100);
			// プリファレンスを削除して地域一覧に反映する
			final int count = selectCategory.getPreferenceCount();
			// Only the first row with id -100 is removed. The break right after removal stops the
			// loop before it uses the count taken before the list shrank.
			for (int i = 0; i < count; i++) {
				LocationPreference pref = (LocationPreference) selectCategory.getPreference(i);

				if (pref.getLocationId() == -100) {
					selectCategory.removePreference(pref);
					break;
				}
			}
		}

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 covers both the add menu item and the edit action. A cancelled screen or
		// a missing data intent does nothing.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {

			final int locationId = data.getIntExtra("locationId", 0);
			// An id of 0, which is the default for a missing extra, is ignored.
			if (locationId == 0) {
				return;
			}
			// The location is re-read from the repository by id rather than taken from the
			// returned intent.
			final LocationData locationData = locationRepository.getSelectedLocation(locationId);

			// 既存の一覧の中にあるものは削除して再配置
			final int count = selectCategory.getPreferenceCount();
			for (int i = 0; i < count; i++) {
				LocationPreference pref = (LocationPreference) selectCategory.getPreference(i);

				// An existing row with the same id is replaced by a new one whose selected flag
				// comes from currentLocationId. The return stops the scan as soon as the list
				// changes.
				if (pref.getLocationId() == locationData.getId()) {
					// プリファレンスを削除
					selectCategory.removePreference(pref);
					// 再配置
					LocationPreference locationPreference =
							new LocationPreference(getActivity(), locationData, (locationData.getId() == currentLocationId));
					locationPreference.setOnPreferenceClickListener(locationClickListener);

					selectCategory.addPreference(locationPreference);
					return;
				}
			}

			// 地域を追加
			LocationPreference preferenceItem = new LocationPreference(getActivity(), locationData);
			preferenceItem.setOnPreferenceClickListener(locationClickListener);
			// A new id gets a row built without passing a selected flag.
			selectCategory.addPreference(preferenceItem);
		}
	}

	/**
	 * 位置情報の使用許可を要求します.
	 */
	public final void requestLocationPermission() {
		// The result arrives in onRequestPermissionsResult with REQUESTCODE_LOCATION.
		requestPermissions(new String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION,
				}, REQUESTCODE_LOCATION
		);
	}

	/**
	 * バックグラウンド位置情報の使用許可を要求します.
	 */
	private void requestBackgroundPermission(DialogInterface dialog, int which) {
		// The signature matches DialogInterface.OnClickListener so the method can serve as the
		// dialog's OK handler. Its dialog and which arguments are unused.
		requestPermissions(new String[]{
						Manifest.permission.ACCESS_BACKGROUND_LOCATION,
				}, REQUESTCODE_LOCATION_BG
		);
	}

	/**
	 * 位置情報を有効にします.
	 */
	public final void enablePositioning() {
		// The box is checked here because onPositioningChanged returned false while permission was
		// pending.
		positioningPreference.setChecked(true);
		currentLocationId = -100;
		// Tells the host activity that -100, the current-position id, is now selected.
		locationListener.onCurrentLocationIdChanged(currentLocationId);
		// 全ての地域の選択状態を解除
		final int count = selectCategory.getPreferenceCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				// Children that are not LocationPreference are skipped instead of causing a
				// failure.
				try {
					LocationPreference preference = (LocationPreference) selectCategory.getPreference(i);
					preference.setSelected(false);
				} catch (ClassCastException ignore) {
				}
			}
		}

		// Adds a current-position row, which is marked selected because currentLocationId is now
		// -100.
		addCurrentLocationPreference();
	}

	/**
	 * バックグラウンド位置情報使用許可のダイアログを表示します.
	 */
	public final void showBackgroundPermissionDialog() {
		// OK asks for background permission. Backing out of the dialog still turns positioning on
		// with foreground access only.
		new AlertDialog.Builder(getActivity())
				.setTitle("現在地の自動更新")
				.setMessage(
						"ウィジェットの定期更新時に最新の現在地を取得するにはバックグラウンド位置情報の権限が必要です。" +
								"希望される場合は次に表示される画面で「常に許可」を選択して下さい。\n\n" +
								"「常に許可」を選択しなくてもアプリを開くことで最新の現在地をご利用頂けます。")
				.setPositiveButton(android.R.string.ok, this::requestBackgroundPermission)
				.setOnCancelListener(dialog -> enablePositioning())
				.show();
	}

	/**
	 * パーミッション要求の結果を受けて実行されます.
	 *
	 * @param requestCode  要求時のリクエストコード
	 * @param permissions  要求されたパーミッション
	 * @param grantResults 許可・不許可の結果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Results for any other request code are ignored.
		if (requestCode == REQUESTCODE_LOCATION) {
			onLocationPermissionResult(grantResults);
		} else if (requestCode == REQUESTCODE_LOCATION_BG) {
			onBackgroundPermissionResult(grantResults);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancels an unfinished current-position load when the screen pauses. A finished task is
		// left as it is.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// イベントリスナーを外す
		locationListener = null;

		// Preferenceの参照を外す
		preferences = null;

		// Modelを外す
		locationRepository = null;
		selectCategory = null;
		positioningPreference = null;
	}
}
