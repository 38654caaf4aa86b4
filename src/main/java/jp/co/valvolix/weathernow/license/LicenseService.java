/*
 * IntentService runs onHandleIntent on its worker thread, one intent at a time, so the network
 * check never runs on the main thread. Each run overwrites both keys. Any failure stores false, so
 * a lost connection revokes an earlier true until the next successful check.
 */
package jp.co.valvolix.weathernow.license;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.settings.AppSettings;
import app.util.AppServer;
import app.util.NetworkTimeouts;

/**
 * Asks the licence server whether this installation is licensed, and stores the answer with the
 * time of the check (weathernow.common.license_timestamp). isLicensed returns the stored answer:
 * only a check the server answers with "LICENSED" sets it.
 */
public class LicenseService extends IntentService {
    public static final String LICENSE_URL = "https://license.app.example/check?p=";

    public LicenseService() {
        super("LicenseService");
    }

    public static boolean isLicensed(Context context) {
        return AppSettings.getInstance(context).getBoolean("weathernow.common.licensed", false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final boolean licensed = check();
        // commit writes synchronously, so the answer is stored before onHandleIntent returns.
        AppSettings.getInstance(this).edit()
                .putLong("weathernow.common.license_timestamp", System.currentTimeMillis())
                .putBoolean("weathernow.common.licensed", licensed)
                .commit();
    }

    private boolean check() {
        try {
            final HttpURLConnection connection = (HttpURLConnection)
                    new URL(AppServer.url(LICENSE_URL + getPackageName())).openConnection();
            connection.setConnectTimeout(NetworkTimeouts.getConnectionTimeout(this));
            connection.setReadTimeout(NetworkTimeouts.getTextTimeout(this));
            try {
                // Any status but 200 counts as unlicensed.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
                final byte[] body = new byte[8];
                final int length = connection.getInputStream().read(body);
                // One read of at most 8 bytes, the length of LICENSED, is compared. A body
                // beginning with LICENSED passes; an empty one, where read returns -1, does not.
                return length > 0 && "LICENSED".equals(new String(body, 0, length, "US-ASCII"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
