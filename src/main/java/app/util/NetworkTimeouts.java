/*
 * Reports whether a network is connected and supplies three timeouts in milliseconds read from app
 * settings. Each timeout is cached in a static field the first time it is asked for, so changes to
 * the settings made after that first read are not picked up by these getters.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.settings.AppSettings;

/**
 * ネットワーク関連のユーティリティです。
 *
 */
public class NetworkTimeouts {

    /**
     * -1 means not loaded yet; any negative value, including a negative stored setting, makes the
     * getter read the settings again on every call.
     */
    public static int connectionTimeout = -1;
    public static int textTimeout = -1;
    public static int imageTimeout = -1;

    /**
     * ネットワークが有効かどうかを返します。
     *
     * @param context コンテキスト
     * @return ネットワークが有効であればtrue
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, or when that network is not yet
        // connected.
        return (ni != null && ni.isConnected());
    }

    /**
     * 接続タイムアウトをミリ秒で返します。
     *
     * @param context コンテキスト
     * @return タイムアウト（ミリ秒）
     */
    public static int getConnectionTimeout(Context context) {
        if (connectionTimeout < 0) {
            AppSettings settings = AppSettings.getInstance(context);
            connectionTimeout = settings.getInt("network.timeout.connection", 5000);
        }
        return connectionTimeout;
    }

    /**
     * 画像タイムアウトをミリ秒で返します。
     *
     * @param context コンテキスト
     * @return タイムアウト（ミリ秒）
     */
    public static int getImageTimeout(Context context) {
        if (imageTimeout < 0) {
            AppSettings settings = AppSettings.getInstance(context);
            imageTimeout = settings.getInt("network.timeout.image", 30000);
        }
        return imageTimeout;
    }

    /**
     * テキストタイムアウトをミリ秒で返します。
     *
     * @param context コンテキスト
     * @return タイムアウト（ミリ秒）
     */
    public static int getTextTimeout(Context context) {
        if (textTimeout < 0) {
            AppSettings settings = AppSettings.getInstance(context);
            textTimeout = settings.getInt("network.timeout.text", 15000);
        }
        return textTimeout;
    }
}
