/*
 * Checks at each call whether the app currently holds either location permission, asking
 * ContextCompat, so the answer reflects the present grant rather than a stored one.
 */
package app.data.core.permission;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.pm.PackageManager;

import android.support.v4.content.ContextCompat;

/**
 * 実行時パーミッションの確認を行うユーティリティ
 */
public final class PermissionUtils {

    /**
     * GPS(FINE)またはネットワーク(COARSE)の位置情報権限があるか確認する。
     * DeviceLocationProvider と同じ判定で、どちらか一方が許可されていれば true
     */
    public static boolean hasLocationPermission(final Context context) {
        // Fine is checked first; when it is granted, || skips the coarse check.
        return ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
