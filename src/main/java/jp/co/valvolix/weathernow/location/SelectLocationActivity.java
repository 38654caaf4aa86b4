/*
 * Runs a step-by-step location picker built from SelectLocationFragment instances, one per level
 * from 1 to 4. Each pick calls onLocationSelected. Below level 4 it opens the next level: in
 * two-pane mode as a new column beside the earlier ones, otherwise by replacing the single view
 * with a back stack entry. At level 4 it stores the location through LocationService and returns
 * it as the activity result. In two-pane mode, currentLevel and the fragment tags, each a level
 * number, track how far the columns reach.
 */
package jp.co.valvolix.weathernow.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import app.location.SelectLocationFragment;
import app.location.repository.LocationProvider;
import app.location.service.LocationService;
import app.calsatro.dao.WeatherRepositories;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.app.BaseActivity;
import jp.valvolix.weathernow.location.model.LocationData;

public final class SelectLocationActivity extends BaseActivity implements SelectLocationFragment.OnLocationSelectedListener {
	/**
	 * Column containers indexed by the level just picked: a pick at level n puts the level n+1
	 * fragment into entry n, so index 0 holds level 1 and index 3 holds level 4.
	 */
	public static final int[] LOCATION_VIEW_IDS = new int[] { R.id.location0, R.id.location1, R.id.location2, R.id.location3 };

	/**
	 * Line i is shown only while i is below the level passed to updateLineVisibility.
	 */
	public static final int[] LINE_VIEW_IDS = new int[] { R.id.line_vertical_0, R.id.line_vertical_1, R.id.line_vertical_2 };

	/** 2画面モードか否か. */
	public boolean twoPane;

	/**
	 * Deepest level shown in two-pane mode; each two-pane fragment is tagged with its level as a
	 * string.
	 */
	public int currentLevel = 1;

	public int locationId;

	public final Fragment createLevelFragment(int level, SelectLocationData location) {
		Bundle args = new Bundle();
		args.putInt("locationType", level);
		args.putParcelable("locationData", location);
		SelectLocationFragment f = new SelectLocationFragment();
		f.setArguments(args);

		return f;
	}

	public final void updateLineVisibility(int currentLevel) {
		for (int i = 0; i < LINE_VIEW_IDS.length; i++) {
			findViewById(LINE_VIEW_IDS[i]).setVisibility(i < currentLevel ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onLocationSelected(int level, SelectLocationData location) {
		// Level 4 is the last step: instead of opening another level, the chosen location is
		// stored and returned to the caller.
		if (level == 4) {
			LocationService service = new LocationService(LocationProvider.Companion.getInstance(this), WeatherRepositories.Factory.getInstance(this));
			LocationData newLocation;
			// An id of 0 takes the add path; any other id is updated with the new code.
			if (location.getId() == 0) {
				newLocation = service.addSelectedLocation(location.getCalsatroCode());
			} else {
				newLocation = service.updateSelectedLocation(location.getId(), location.getCalsatroCode());
			}
			Intent data = new Intent();
			data.putExtra("locationId", newLocation.getId());
			data.putExtra("locationData", newLocation);
			setResult(RESULT_OK, data);
			finish();
			return;
		}

		if (twoPane) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			// 戻った場合はその先のページがあれば削除
			if (currentLevel > level) {
				// Example: with levels 1 to 3 open and a pick at level 1, the fragments tagged 2
				// and 3 are removed, then a fresh level 2 is added.
				for (int i = level + 1; i <= currentLevel; i++) {
					Fragment f = fm.findFragmentByTag(String.valueOf(i));
					if (f != null) {
						ft.remove(f);
					}
				}
			}

			currentLevel = level + 1;
			Fragment newFragment = createLevelFragment(currentLevel, location);
			ft.add(LOCATION_VIEW_IDS[level], newFragment, String.valueOf(currentLevel));
			ft.commit();

			updateLineVisibility(level);
		} else {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// 戻れるようにする
			ft.addToBackStack(null);

			Fragment newFragment = createLevelFragment(level + 1, location);
			ft.replace(R.id.layout_root, newFragment);
			ft.commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectlocation_activity);

		// Leaving before a level 4 pick reports a cancel.
		setResult(RESULT_CANCELED);

		// ----------------
		// Intent（地点情報取得）
		// ----------------
		Intent data = getIntent();
		locationId = data.getIntExtra("locationId", 0);
		// Without a plain id extra, the id inside a passed LocationData is used.
		if (locationId == 0 && data.hasExtra("locationData")) {
			LocationData l = data.getParcelableExtra("locationData");
			locationId = l.getId();
		}

		// ----------------
		// Layout（画面サイズ判定）
		// ----------------
		View v = findViewById(LOCATION_VIEW_IDS[0]);
		// Two-pane mode depends on whether the inflated layout contains the first column view.
		twoPane = (v != null);

		// A recreated activity gets its fragments back from the fragment manager; only the level
		// reached is looked up again.
		if (savedInstanceState != null) {
			// Example: fragments tagged 1, 2 and 3 give currentLevel 3. Single-pane fragments
			// carry no tag, so there it stays 1.
			while (getSupportFragmentManager().findFragmentByTag(String.valueOf(currentLevel + 1)) != null) {
				currentLevel++;
			}
			if (twoPane) {
				updateLineVisibility(currentLevel - 1);
			}
		} else if (twoPane) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment f = createLevelFragment(1, new SelectLocationData(locationId, null, null, null, null));
			ft.add(LOCATION_VIEW_IDS[0], f, String.valueOf(1));
			ft.commit();
		} else {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment f = createLevelFragment(1, new SelectLocationData(locationId, null, null, null, null));
			ft.add(R.id.layout_root, f);
			ft.commit();
		}
	}
}
