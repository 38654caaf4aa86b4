/*
 * Runs one lookup of the user's current location as an AsyncTask. The constructor builds the
 * position source with this task as its owner; onPreExecute starts it, doInBackground waits on a
 * static flag, then blocks on getCoordinates and passes the result to the location service, and
 * onPostExecute or onCancelled stops the source again.
 */
package app.location;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import app.calsatro.factory.CalsatroFactoryKt;
import app.location.service.LocationService;
import app.weather.model.AreaLatLng;

import jp.valvolix.weathernow.location.model.LocationData;

/**
 * ユーザの現在地情報を取得するタスク
 */
public class LocationTask extends AsyncTask<Void, Void, LocationData> {

    /** コンテキスト */
    public final Context context;

    /** ロケーションプロバイダ */
    public final PositionSource provider;

    /**
     * Static, so it is shared by every LocationTask in the process.
     */
    public static boolean running = false;

    /**
     * 処理中のロックの取得と解除を行う
     */
    public static synchronized boolean setRunning(final boolean run) {
        // Acquiring returns false while the flag is already set; releasing always succeeds and
        // clears it, whoever set it.
        if (run) {
            if (!running) {
                running = true;
                return true;
            } else {
                return false;
            }
        } else {
            running = false;
            return true;
        }
    }

    public LocationTask(@NonNull final Context context) {
        this.context = context;
        this.provider = LocationProviderBase.create(context, this);
    }

    @Override
    public LocationData doInBackground(Void... param) {
        int i = 0;
        // Waits through up to ten 3.5 s sleeps (about 35 s) for the flag, then goes on anyway; a
        // cancel seen during the wait returns an empty result.
        while (!setRunning(true)) {
            if (i ++ < 10) {
                try {
                    if (this.isCancelled()) return LocationData.Companion.getEmptyGeo();
                    Thread.sleep(3500);
                } catch (final InterruptedException ignored) { }
            } else {
                break;
            }
        }
        // The flag is released right after it is taken, so it only spaces out task starts and is
        // not held during the positioning below.
        setRunning(false);

        final LocationService repository = CalsatroFactoryKt.createLocationService(context);
        if (LocationPreferencesKt.needsPositioning(context) && provider.isAvailable()) {
            final double[] latLng = provider.getCoordinates();
            // A null from the source, meaning failure or cancel, falls back to the service's
            // current location; the positioning time is recorded in both cases.
            final LocationData data = null == latLng ? repository.getCurrentLocation() :
                    repository.updateGeoLocation(new AreaLatLng(latLng[0], latLng[1]));
            LocationPreferencesKt.recordPositioningTime(getContext());
            return data;
        } else {
            // Used when positioning is not needed or the source is unavailable; no positioning
            // time is recorded.
            return repository.getSelectedLocation(-100);
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onPreExecute() {
        // Starting before doInBackground lets updates arrive while getCoordinates waits.
        if (provider.isAvailable()) provider.start();
    }

    @Override
    public void onPostExecute(LocationData location) {
        if (provider.isAvailable()) provider.stop();
    }

    @Override
    public void onCancelled() {
        if (provider.isAvailable()) {
            provider.cancel();
            provider.stop();
        }
    }
}
