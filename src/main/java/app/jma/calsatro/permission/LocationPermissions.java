/*
 * Checks at each call, without caching, whether the app may read location in the background, going
 * by the API level of the running device.
 */
package app.jma.calsatro.permission;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import android.support.v4.content.ContextCompat;

/**
 * 位置情報の権限を確認するユーティリティ
 */
public final class LocationPermissions {

    /**
     * バックグラウンドでの位置情報権限があるか確認する。
     * Android 10 (API 29) より前には別の権限がないため、常に true
     */
    public static boolean hasBackgroundLocation(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true;
        // From Q on, only this permission counts: fine or coarse grants alone give false.
        return ContextCompat.checkSelfPermission(context, ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
