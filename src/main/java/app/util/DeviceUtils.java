package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;

import app.settings.AppSettings;

import java.util.Locale;

import jp.co.valvolix.weathernow.R;

/**
 * デバイスに関する情報を保持します。
 *
 */
public final class DeviceUtils {

    /**
     * 対象のコンテキストでの短い方の辺のdpを返します。
     *
     * @return 短い辺のdp
     * @param context コンテキスト
     */
    public static final float getShortestSideDp(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Using the smaller side keeps the result the same in both orientations: 1080x1920 pixels
        // at density 3.0 gives 360 dp.
        final int shortestSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortestSide / metrics.density;
    }

    /**
     * パッケージのコンテキストを取得します。
     * 既存のコンテキストにパッケージ名を指定して、対象パッケージのコンテキストを作成します。
     *
     * @param context Context
     * @param packageName パッケージ名
     * @return パッケージのコンテキスト
     * @throws android.content.pm.PackageManager.NameNotFoundException
     *         パッケージが見つからない場合
     */
    public static final Context createPackageContext(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        // Without CONTEXT_INCLUDE_CODE, the other package's code is not loaded. Only its resources
        // can be reached.
        return context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
    }

    /**
     * アプリケーションの表示テーマを返します。
     *
     * @param context コンテキスト
     * @return テーマ
     */
    public static int getAppThemeRes(Context context) {
        String theme = AppSettings.getInstance(context).getString("style.theme", "dark");
        // An unset key counts as dark. Any stored value other than exactly "dark" selects the
        // light theme.
        return "dark".equals(theme) ? R.style.AppTheme_Dark : R.style.AppTheme_Light;
    }

    /**
     * ポップアップなどの透過アプリケーションの表示テーマを返します。
     *
     * @param context コンテキスト
     * @return テーマ
     */
    public static int getTranslucentThemeRes(Context context) {
        String theme = AppSettings.getInstance(context).getString("style.theme.translucent", "dark");
        // Read from its own key, so this setting is independent of style.theme.
        return  "dark".equals(theme) ? R.style.AppTheme_Translucent_Dark : R.style.AppTheme_Translucent_Light;
    }

    /**
     * アプリケーションのバージョン情報をUser-Agent向けの文字列形式で返します。
     * <ul>
     * <li>形式: アプリケーションラベル/versionName (Androidバージョン; 製造元; 製品名)</li>
     * </ul>
     * 情報の取得に失敗した場合はnullが返ります。<br>
     *
     * @param context コンテキスト
     * @return バージョン情報
     */
    public static final String getAppVersionInfo(Context context) {
        try {
            final PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example, label "App", versionName "1.2" and release "9" give "App/1.2 (Android9;
            // maker; model)", with no space after "Android".
            return context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo)
                    + "/" + packageInfo.versionName
                    + " (Android" + Build.VERSION.RELEASE
                    + "; " + Build.MANUFACTURER
                    + "; " + Build.MODEL
                    + ")";
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * 設定されているアプリケーションのテーマがダークモードかどうかを返します。
     *
     * @param context コンテキスト
     * @return ダークモードの場合はtrue
     */
    public static boolean isDarkTheme(Context context) {
        final AppSettings settings = AppSettings.getInstance(context);
        // Key and default must stay in step with getAppThemeRes, or the two can disagree.
        String theme = settings.getString("style.theme", "dark");
        return "dark".equals(theme);
    }

    /**
     * Android 7.0 (Nougat, API 24) 以上かどうかを 返します。
     *
     * @return Android 7.0以上の場合はtrue
     */
    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Android 8.0 (Oreo, API 26) 以上か返します。
     *
     * @return Android 8.0以上であればtrue
     */
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Android 9.0 (Pie, API 28) 以上か返します。
     *
     * @return Android 9.0以上であればtrue
     */
    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Android Q (API 29) 以上か返します。
     *
     * @return Android Q以上であればtrue
     */
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * 色コード#AARRGGBBに変換します。
     *
     * @param color 型Color
     * @return #AARRGGBBの文字列
     */
    public static String toHexColor(int color) {
        // Locale.ENGLISH keeps the digits ASCII. Each channel is padded to two lowercase hex
        // digits, so opaque red gives "#ffff0000". The capacity of 9 fits '#' plus eight digits.
        return new StringBuilder(9)
                .append('#')
                .append(String.format(Locale.ENGLISH, "%02x", Color.alpha(color)))
                .append(String.format(Locale.ENGLISH, "%02x", Color.red(color)))
                .append(String.format(Locale.ENGLISH, "%02x", Color.green(color)))
                .append(String.format(Locale.ENGLISH, "%02x", Color.blue(color)))
                .toString();
    }
}
