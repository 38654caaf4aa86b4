/*
 * Finds the device's latitude and longitude through Android's GPS and network providers, each
 * gated by an app setting and a runtime permission. The constructor reuses a recent, accurate
 * cached fix when one exists; otherwise it records which providers are enabled. start registers
 * this object for updates, onLocationChanged keeps the most accurate fix, and getCoordinates
 * blocks, polling every two seconds through shouldRetry until the fix is good enough, the retries
 * run out or a cancel arrives. stop unregisters the listener, and lastLocation is the state shared
 * by all of these steps.
 */
package app.location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import app.settings.AppSettings;

/**
 * デバイスの位置情報を利用して測位するlocation provider
 */
public final class DeviceLocationProvider extends LocationProviderBase implements LocationListener {

    /**
     * Null when neither source is permitted; start and stop then do nothing.
     */
    public final LocationManager locationManager;

    /**
     * Best fix so far, either a fresh cached fix from the constructor or the most accurate update
     * received; null until one exists.
     */
    public Location lastLocation;

    /**
     * True only when GPS is permitted, no fresh cached fix was found and the system reports the
     * GPS provider enabled.
     */
    public boolean gpsEnabled = false;

    /**
     * True only under the same conditions as gpsEnabled, but for the network provider.
     */
    public boolean networkEnabled = false;

    /**
     * Largest age in milliseconds for a cached fix to count as fresh; stays 0 when no source is
     * permitted.
     */
    public int maxAge = 0;

    public DeviceLocationProvider(final Context context, final AsyncTask<?, ?, ?> task) {
        super(context, task);

        //GPS/ネットワークを利用する権限があるかチェック
        final SharedPreferences settings = AppSettings.getInstance(context);
        // Each source needs its setting, which defaults to on, and its permission: GPS needs fine
        // location, network needs coarse location.
        final boolean gpsPermission = settings.getBoolean("location.positioning.gps", true)
                && ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        final boolean networkPermission = settings.getBoolean("location.positioning.network", true)
                && ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (gpsPermission || networkPermission) {
            //LocationManager取得
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            //設定を取得
            this.maxAge = settings.getInt("location.positioning.min_threshold", 5) * 60000;

            // maxAge is set first because isFresh depends on it. The threshold is in minutes, so
            // the default 5 becomes 300000 ms. A fresh cached GPS fix is preferred, and the
            // network fix is checked only when GPS is stale. Only a permitted source's fix is read.
            final Location gps = gpsPermission ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (isFresh(gps)) {
                lastLocation = gps;
            } else {
                final Location nw = networkPermission ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
                if (isFresh(nw)) {
                    lastLocation = nw;
                }
            }

            // Providers are checked only when no cached fix is usable, so when a fresh fix exists
            // both flags stay false and isAvailable relies on lastLocation alone.
            if (null == lastLocation) {
                //GPSが利用可能かどうかチェック
                if (gpsPermission) {
                    gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (gpsEnabled) {
                        Log.i("WeatherNow", "Location service: GPS positioning is available.");
                    } else {
                        Log.i("WeatherNow", "Location service: GPS positioning is not available.");
                    }
                } else {
                    Log.i("WeatherNow", "Location service: GPS positioning is not available by settings or feature.");
                }
                //ネットワークが利用可能かどうかチェック
                if (networkPermission) {
                    networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (networkEnabled) {
                        Log.i("WeatherNow", "Location service: Network positioning is available.");
                    } else {
                        Log.i("WeatherNow", "Location service: Network positioning is not available.");
                    }
                } else {
                    Log.i("WeatherNow", "Location service: Network positioning is not available by settings or feature.");
                }
            }
        } else {
            //サービスが使えない
            this.locationManager = null;
            Log.w("WeatherNow", "Location service is not available.");
        }
    }
    @Override
    public boolean isAvailable() {
        // True when a fix is already held or at least one provider can still deliver updates.
        return gpsEnabled || networkEnabled || null != lastLocation;
    }

    @Override
    public double[] getCoordinates() {
        if (isAvailable()) {
            // A cached or already received fix is returned at once, without waiting.
            if (null != lastLocation) {
                return new double[] { lastLocation.getLatitude(), lastLocation.getLongitude() };
            } else {
                // shouldRetry is asked with counts 0, 1, 2 and so on, with a 2 s sleep after each
                // true answer; counts 0 to 8 allow at most nine sleeps (about 18 s) before count 9
                // ends the loop.
                int count = 0;
                do {
                    try {
                        if (shouldRetry(count++)) {
                            Thread.sleep(2000);
                        } else {
                            break;
                        }
                    } catch (final InterruptedException e) {
                        // An interrupt ends the wait early, and the result depends on whatever fix
                        // has arrived by then.
                        Log.w("WeatherNow", "Location service failed: " + e.getMessage());
                        break;
                    }
                } while (true);
                // Only this provider's own cancel flag discards a fix here; a cancelled task
                // merely ends the wait and still falls through to the fix check.
                if (this.isCancelled()) {
                    Log.i("WeatherNow", "Location service is cancelled.");
                    return null;
                } else {
                    if (null == lastLocation) {
                        Log.i("WeatherNow", "Location service failed the positioning.");
                        return null;
                    } else {
                        Log.i("WeatherNow", "Location service succeeded in the positioning.");
                        return new double[]{lastLocation.getLatitude(), lastLocation.getLongitude()};
                    }
                }
            }
        } else {
            Log.w("WeatherNow", "Location service is not available.");
            return null;
        }
    }

    /**
     * 取得した位置情報が「新鮮」かどうかを判定する。
     * 設定した時間より古いキャッシュの場合、
     * または誤差が500mを超える値の場合は古い情報とみなし測位を許可する
     * @param loc 判定する位置情報
     * @return 有効であれば true
     */
    public final boolean isFresh(@Nullable final Location loc) {
        if (null == loc) return false;
        // Example: with maxAge 300000, a fix taken 6 minutes (360000 ms) ago is stale, and a
        // 2-minute-old fix with 600 m accuracy fails the next check.
        if (System.currentTimeMillis() - loc.getTime() > maxAge) return false;
        if (loc.getAccuracy() > 500) return false;
        return true;
    }

    /**
     * 測位のリトライを行うか判定する
     * @param count リトライ回数
     * @return リトライを行う場合 true
     */
    public final boolean shouldRetry(final int count) {
        // Waiting stops when either this provider or its owning task is cancelled; task may be
        // null.
        if (isCancelled() || null != this.task && this.task.isCancelled()) return false;
        //最大リトライ数=8
        if (count > 8) return false;
        // No fix yet, so keep waiting.
        if (null == lastLocation) return true;

        // A network fix is final when GPS is off; with GPS on, waiting goes on until accuracy
        // drops under 500 m. Example: a 1200 m network fix keeps polling, a 40 m fix ends it.
        if (LocationManager.NETWORK_PROVIDER.equals(lastLocation.getProvider())) {
            //GPSが利用可能であれば、500m以上の場合はリトライを続ける
            if (gpsEnabled) return !(lastLocation.getAccuracy() < 500);
            else return false;
        } else if (LocationManager.GPS_PROVIDER.equals(lastLocation.getProvider())) {
            //GPSでも500m以上の場合は測定を続ける
            return !(lastLocation.getAccuracy() < 500);
        }
        // A fix from any other provider keeps the loop going until the retry cap.
        return true;
    }

    @Override
    public void onLocationChanged(@NonNull final Location loc) {
        // The first fix is always kept; later ones replace it only with a strictly smaller,
        // non-zero accuracy. Example: 80 m is replaced by 30 m, after which 50 m is ignored.
        if (lastLocation == null || (loc.getAccuracy() != 0 && loc.getAccuracy() < lastLocation.getAccuracy())) {
            lastLocation = loc;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start() {
        // Registration is skipped when a fix already exists; each enabled provider is asked for
        // updates at 1000 ms and 0.1 m intervals, with this object as listener.
        if (null != locationManager && null == lastLocation) {
            Log.i("WeatherNow", "Location service started the positioning.");
            if (gpsEnabled) locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.1f, this);
            if (networkEnabled) locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0.1f, this);
        }
    }

    @Override
    public void stop() {
        if (null != locationManager) {
            Log.i("WeatherNow", "Location service stopped the positioning.");
            locationManager.removeUpdates(this);
        }
    }

    @Override public void onProviderDisabled(final String provider) { }

    @Override public void onProviderEnabled(final String provider) { }

    @Override public void onStatusChanged(final String provider, final int status, final Bundle extras) { }
}
