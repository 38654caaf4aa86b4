/*
 * start reads the two flags on the caller's thread. A new thread then runs refresh and, whatever
 * happens, calls service.finish(this). refresh takes the repository and the selected locations and
 * runs one request per set flag for each location. It broadcasts completion once the loop ends.
 */
package jp.co.valvolix.weathernow.app;

import android.content.Intent;
import android.util.Log;

import app.calsatro.factory.CalsatroFactoryKt;
import app.weather.data.WeatherRepository;
import jp.co.valvolix.weathernow.content.RefreshService;
import jp.co.valvolix.weathernow.content.RefreshTask;
import jp.valvolix.weathernow.location.model.LocationData;

/**
 * The refresh that ExportedRefreshReceiver has RefreshService run: downloads what the start
 * intent's flags name for every saved location ("calsatro": observations, "weather": forecasts)
 * off the main thread, tells the main screen (REFRESH_COMPLETED) and hands the service back, which
 * stops once idle. This version has no nowcast or rainfall data, so those flags refresh nothing.
 */
public final class ContentRefresher implements RefreshTask {
    private static final String TAG = ContentRefresher.class.getSimpleName();

    @Override
    public void start(final Intent intent, final RefreshService service) {
        // A missing extra counts as false.
        final boolean calsatro = intent.getBooleanExtra("calsatro", false);
        final boolean weather = intent.getBooleanExtra("weather", false);
        new Thread(() -> {
            try {
                // With both flags false nothing is downloaded and no broadcast goes out, yet the
                // service is still finished.
                if (calsatro || weather) refresh(service, calsatro, weather);
            } finally {
                service.finish(this);
            }
        }).start();
    }

    private void refresh(RefreshService service, boolean calsatro, boolean weather) {
        final WeatherRepository source = WeatherRepository.getInstance(service);
        for (LocationData location : CalsatroFactoryKt.createLocationService(service).getSelectedLocations()) {
            // A failed location is logged and the others are still refreshed.
            try {
                // Both requests share one try, so a failed observation request skips that
                // location's forecast as well.
                if (calsatro) source.execute(source.createRequest(WeatherRepository.DataType.CALSATRO, location));
                if (weather) source.execute(source.createRequest(WeatherRepository.DataType.WEATHER, location));
            } catch (Exception e) {
                Log.w(TAG, "Refresh failed for location " + location.getId(), e);
            }
        }
        // Sent once after all locations, even if every one of them failed; an exception thrown out
        // of the loop itself skips it.
        service.sendBroadcast(new Intent("noxi.weathernow.action.REFRESH_COMPLETED"));
    }

    @Override
    public void onFinished() {
    }
}
