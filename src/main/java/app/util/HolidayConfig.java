/*
 * Classifies calendar days as WEEKDAY, SATURDAY or SUNDAY by combining a per-day-of-week setting
 * with holiday checks from JmaHolidayService. The seven settings live in the static dayTypes
 * array, which is loaded from preferences on first construction and patched one entry at a time by
 * updateDayType when a preference changes. getInstance keeps one shared instance built on the
 * application context. The holiday methods delegate to the service, and reload refreshes its
 * automatic data and then stores the time in settings.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import app.calsatro.dao.WeatherRepositories;
import app.jma.service.JmaHolidayService;
import app.settings.AppSettings;

import android.preference.Preference;
import jp.co.valvolix.weathernow.R;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

/**
 * 祝日判別に関する設定を行います。
 *
 */
public final class HolidayConfig {

    /**
     * 曜日の設定を表します。
     */
    public enum DayType {
        /** 平日 */
        WEEKDAY,
        /** 土曜 */
        SATURDAY,
        /** 日曜（基本的に常に休日) */
        SUNDAY;

        /**
         * 文字列から対応する値を取得します。
         * @param values 文字列
         * @return 値
         */
        public static DayType parse(String values) {
            // Only the first two characters are read, yet the string must be at least three long.
            // A value starting with "sa" maps to SATURDAY, any other leading 's' to SUNDAY, and
            // 'w' to WEEKDAY; null or other values throw.
            if (values != null && values.length() > 2) {
                char ch = values.charAt(0);
                switch (ch) {
                    case 's':
                        return values.charAt(1) == 'a' ? SATURDAY : SUNDAY;
                    case 'w':
                        return WEEKDAY;
                    default:
                }
            }
            throw new IllegalArgumentException(DayType.class.getSimpleName()
                    + " unknown value: " + values);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public static HolidayConfig instance;
    /**
     * getDayType reads index 0 for Sunday and 1 to 6 for Monday to Saturday; the array is shared
     * by all instances and stays null until loadDayTypes runs.
     */
    public static DayType[] dayTypes;
    
    public final JmaHolidayService service;
    public final Context context;

    /**
     * インスタンスを取得します。
     *
     * @param context コンテキスト
     * @return インスタンス
     */
    public synchronized static HolidayConfig getInstance(Context context) {
        if (instance == null) {
            instance = new HolidayConfig(context.getApplicationContext());
        }
        return instance;
    }

    public HolidayConfig(Context context) {
        this.context = context;

        // 祝日判定サービスを生成する
        this.service = new JmaHolidayService(
                WeatherRepositories.Factory.getInstance(context));

        // The array is loaded only while it is still null, so later constructions keep the entries
        // that updateDayType has edited.
        if (dayTypes == null) {
            loadDayTypes(context);
        }
    }

    public static synchronized void loadDayTypes(Context context) {
        // Both resource arrays must hold at least seven entries paired by index, and each stored
        // or default string goes through DayType.parse, which throws on an unknown value.
        dayTypes = new DayType[7];
        SharedPreferences settings = AppSettings.getInstance(context);
        Resources r = context.getResources();
        String[] keys = r.getStringArray(R.array.holiday_dayofweek_keys);
        String[] dvals = r.getStringArray(R.array.holiday_dayofweek_defvalues);
        for (int i = 0; i < 7; i++) {
            String value = settings.getString(keys[i], dvals[i]);
            dayTypes[i] = DayType.parse(value);
        }
    }

    public static synchronized void updateDayType(Preference preference, String value) {
        if (dayTypes == null) {
            loadDayTypes(preference.getContext());
        }
        String[] keys = preference.getContext()
                .getResources()
                .getStringArray(R.array.holiday_dayofweek_keys);

        String key = preference.getKey();
        // Replaces only the entry whose key matches the preference key; a key not among the seven
        // leaves the array unchanged.
        for (int i = 0; i < 7; i++) {
            if (keys[i].equals(key)) {
                dayTypes[i] = DayType.parse(value);
                return;
            }
        }
    }

    /**
     * 何も読み込まれていない状態にリセットします。
     */
    public void clearCache() {
        // カスタム休日のデータをすべて無効化します。
        this.service.deleteAllCustomHolidays();
    }

    /**
     * 指定した日時の手動設定の休日を削除します。
     *
     * @param time 対象の日
     */
    public void setTime(long time) {
        service.deleteCustomHoliday(time);
    }

    /**
     * 指定した日時から、祝日判定をもとに、
     * 平日/休日の分類を行います。
     *
     * @param time 日時
     * @return 平日/休日区分
     */
    public DayType getDayType(LocalDate time) {
        DayOfWeek week = time.getDayOfWeek();
        // Example: a Monday reads dayTypes[1] and a Sunday reads dayTypes[0].
        DayType type = dayTypes[week == DayOfWeek.SUNDAY ? 0 : week.getValue()];
        // A holiday overrides a WEEKDAY or SATURDAY setting; when the setting is already SUNDAY,
        // the holiday service is not consulted.
        if (type == DayType.SUNDAY || isHoliday(time)) {
            type = DayType.SUNDAY;
        }
        return type;
    }

    /**
     * 手動設定の休日を設定します。
     * @param time 日
     */
    public void markHoliday(LocalDate time) {
        service.addCustomHoliday(time);
    }

    /**
     * 休日かどうかを判断します。
     *
     * @param time 日時
     * @return 休日の場合はtrue
     */
    public boolean isHoliday(LocalDate time) {
        return service.isHoliday(time);
    }

    /**
     * 祝日判別の設定を再読込します。
     */
    public void reload() {
        // The time is stored only after the service update returns, so no time is saved if
        // updateAutomatics throws.
        service.updateAutomatics();
        saveAutoConfigTime(context);
    }

    /**
     * 自動設定更新の最終実行日時をミリ秒で取得します。
     * @param context コンテキスト
     * @return 日時（ミリ秒）値が取得できない場合は-1が返ります。
     */
    public static long getAutoConfigTime(Context context) {
        // Returns -1 until saveAutoConfigTime has stored a time.
        return AppSettings.getInstance(context).getLong("holiday.autoconfiguration-v2", -1L);
    }

    /**
     * 自動設定を実行した時間を保存します。
     * @param context コンテキスト
     */
    public static void saveAutoConfigTime(Context context) {
        SharedPreferences.Editor editor = AppSettings.getInstance(context).edit();
        editor.putLong("holiday.autoconfiguration-v2", System.currentTimeMillis());
        // commit writes synchronously and blocks the caller until the value is stored.
        editor.commit();
    }

}
