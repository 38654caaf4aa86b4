/*
 * Hosts LocationSettings in multi-pane mode and implements the listener that the fragment calls
 * back. When the location type is "application", it stores the chosen id in AppSettings. It
 * returns the id, and on selection also the location data, as the activity result, which stays
 * RESULT_CANCELED until a callback sets RESULT_OK.
 */
package jp.co.valvolix.weathernow.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import android.content.SharedPreferences;
import app.util.DeviceUtils;
import app.settings.AppSettings;

import jp.co.valvolix.preference.FragmentPreferenceActivity;
import jp.co.valvolix.weathernow.R;
import jp.valvolix.weathernow.location.model.LocationData;

/**
 * 地点の編集を行うアクティビティです。
 */
public final class LocationActivity extends FragmentPreferenceActivity implements
    LocationSettings.LocationChangeListener {
    public String locationType;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views built there.
        if (!DeviceUtils.isDarkTheme(this)) {
            setTheme(R.style.AppTheme_Light);
        }
        Intent intent = getIntent();
        // A missing extra counts as true, so a plain launch opens LocationSettings. The fragment
        // extras are added before super.onCreate so they are in the intent it reads.
        if (intent.getBooleanExtra("editLocation", true)) {
            intent.putExtra(":android:show_fragment", LocationSettings.class.getName());
            intent.putExtra(":android:show_fragment_args", intent.getExtras());
            // When editLocation is false, locationType stays null, so saveCurrentLocation writes
            // nothing.
            locationType = intent.getStringExtra("locationType");
            if (locationType == null) {
                locationType = "application";
            }
        }
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // editLocation フラグを上書き
        intent.putExtra("editLocation", false);
        // Every intent started for a result from here gets editLocation false, so a copy of this
        // activity launched that way skips the fragment setup.
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 現在の地点をIDで保存します。
     */
    public final void saveCurrentLocation(int id) {
        // Only the "application" type persists the id, and commit writes it synchronously.
        if ("application".equals(locationType)) {
            SharedPreferences.Editor editor = AppSettings.getInstance(this).edit();
            editor.putInt("CurrentLocationId", id);
            editor.commit();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCurrentLocationIdChanged(int currentId) {
        saveCurrentLocation(currentId);
        Intent data = new Intent();
        data.putExtra("locationId", currentId);
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLocationSelected(LocationData location) {
        saveCurrentLocation(location.getId());
        Intent data = new Intent();
        data.putExtra("locationId", location.getId());
        data.putExtra("locationData", location);
        setResult(Activity.RESULT_OK, data);
        // Selecting a location finishes at once, while an id change leaves the activity open.
        finish();
    }
}
