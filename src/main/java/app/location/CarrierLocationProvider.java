/*
 * Reports itself unavailable and returns no coordinates, so a caller such as LocationTask skips
 * positioning and reads the stored location instead.
 */
package app.location;

import android.content.Context;
import android.os.AsyncTask;

/**
 * ドコモSIMでのモバイル通信時に用いる、測位を行わないlocation provider
 */
public final class CarrierLocationProvider extends LocationProviderBase {

    public CarrierLocationProvider(final Context context, final AsyncTask<?, ?, ?> task) {
        super(context, task);
    }

    @Override
    public boolean isAvailable() {
        // Always false, so start and stop are never reached through LocationTask.
        return false;
    }

    @Override
    public double[] getCoordinates() {
        return null;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
