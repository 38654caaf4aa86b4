/*
 * Holds the cancellation flag and owning task that the position sources share, and chooses which
 * source to build. create returns the carrier source only when the docomo setting is on, the SIM
 * check passes and an active network is not Wi-Fi; in every other case it returns the device
 * source.
 */
package app.location;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import app.settings.AppSettings;

/**
 * 測位のベースとなるクラス。
 */
public abstract class LocationProviderBase implements PositionSource {

    /**
     * Set by cancel and never cleared; DeviceLocationProvider reads it to give up waiting and to
     * drop its result.
     */
    public boolean cancelled = false;

    public AsyncTask<?, ?, ?> task;

    public LocationProviderBase(final Context context, final AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    public final void cancel() {
        this.cancelled = true;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * プロバイダの生成を行う
     */
    public synchronized static PositionSource create(@NonNull final Context context,
                                                     @NonNull final AsyncTask<?, ?, ?> task) {
        if (AppSettings.getInstance(context).getBoolean("location.positioning.docomo", false)
                && SimChecker.isDocomoSim(context)) {
            //Wifi接続時にはドコモSIMは利用しない
            final ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            // No active network, or a type name containing WIFI, selects the device source.
            if (null != network && !network.getTypeName().contains("WIFI")) {
                return new CarrierLocationProvider(context, task);
            } else {
                return new DeviceLocationProvider(context, task);
            }
        } else {
            return new DeviceLocationProvider(context, task);
        }
    }
}
