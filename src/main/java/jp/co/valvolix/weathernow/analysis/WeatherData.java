/*
 * Holds one day's forecast for display: a date, an icon index in weatherCode, an optional
 * description and temperatures, and four precipitation chances (one per six-hour slot), where -1
 * means no value. A raw forecast code goes through normalizeWeatherCode to a representative code,
 * then codeToIconIndex turns it into a daytime icon index from 0 to 29. getIconIndex then swaps
 * some of those indices for night icons through toTimeAdjustedIconIndex. The text getters read the
 * clock on every call and print "--" for missing values and, on the current date, for slots or
 * temperatures whose time has passed. Instances travel between Android components as a Parcel,
 * written and read field by field in the same order.
 */
package jp.co.valvolix.weathernow.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import app.calsatro.model.WeatherForecast;
import app.util.ParcelUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * 天候情報
 */
public class WeatherData implements Parcelable, Comparable<WeatherData>, Cloneable {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Every constructor sets this to the device's current date first; the forecast and Parcel
     * constructors then overwrite it.
     */
    public LocalDate date = LocalDate.now();
    /**
     * 天気状態(アイコンのIDとして使用)
     */
    public int weatherCode = -1;
    /**
     * 天気表示
     */
    public String description;
    /**
     * Null when the forecast gave no value, in which case the getters show "--".
     */
    public Integer maxTemperature;
    public Integer minTemperature;
    /**
     * Index i covers hours 6*i to 6*i+5 of the date, matching hour / 6 in the getters; -1 marks a
     * missing chance. The array is final and fixed at four slots, so the Parcel constructor and
     * clone fill it in place.
     */
    public final int[] precipitationPercents = {-1, -1, -1, -1};

    /**
     * Leaves date as today, weatherCode at -1 and every slot at -1; clone starts from this state
     * and copies fields over it.
     */
    public WeatherData() {
    }

    /**
     * A negative weatherCode returns -1 before the clock is read. Otherwise weatherCode 0 on
     * today's date at 21:00 gives 30, while the same code at noon or on another date gives 0.
     */
    public int getIconIndex() {
        if (weatherCode < 0) {
            return -1;
        }

        return toTimeAdjustedIconIndex(date, weatherCode);
    }

    public LocalDate getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getMinTemperatureWithUnit() {
        // "--" is shown when there is no value, or when isMinTemperatureAvailable is true for the
        // current moment, meaning the same date and hour past 18.
        if (minTemperature == null || isMinTemperatureAvailable(LocalDateTime.now())) {
            return "-- ℃";
        }

        return minTemperature + " ℃";
    }

    public String getMinTemperatureText() {
        if (minTemperature == null || isMinTemperatureAvailable(LocalDateTime.now())) {
            return "--";
        }

        return minTemperature.toString();
    }

    public String getMaxTemperatureWithUnit() {
        // The maximum is hidden on the current date once the hour is past 10: at 10:59 it still
        // shows, and from 11:00 it shows "-- ℃".
        if (maxTemperature == null || isMaxTemperatureAvailable(LocalDateTime.now())) {
            return "-- ℃";
        }

        return maxTemperature + " ℃";
    }

    public String getMaxTemperatureText() {
        if (maxTemperature == null || isMaxTemperatureAvailable(LocalDateTime.now())) {
            return "--";
        }

        return maxTemperature.toString();
    }

    /**
     * 最大降水確率
     */
    public String getMaxPrecipitationPercentWithUnit() {
        // Only slots still ahead on the current date count, so a day whose remaining slots are all
        // -1 shows "-- ％" even if earlier slots had values.
        int value = getMaxPrecipitationPercent();
        if (value < 0) {
            return "-- ％";
        }

        return value + " ％";
    }

    /**
     * 指定時間帯降水確率
     */
    public String getPrecipitationPercentWithUnit(int period) {
        // period indexes the four-slot array, so it must be 0 to 3; any other value throws
        // ArrayIndexOutOfBoundsException here.
        if (precipitationPercents[period] < 0) {
            return "-- ％";
        }

        LocalDateTime currentCalendar = LocalDateTime.now();
        if (currentCalendar.toLocalDate().isEqual(date)) {
            // On the current date, slots before the current one are hidden. At 13:00, 13 / 6 is 2,
            // so periods 0 and 1 show "-- ％" while 2 and 3 show their values.
            if (period < (currentCalendar.getHour() / 6)) {
                return "-- ％";
            }
        }

        return precipitationPercents[period] + " ％";
    }

    public String getMaxPrecipitationText() {
        int value = getMaxPrecipitationPercent();
        if (value < 0) {
            return "--";
        }

        return String.valueOf(value);
    }

    public String getPrecipitationText(int period) {
        // Same range and same-day rules as getPrecipitationPercentWithUnit, with the bare number
        // instead of a unit.
        if (precipitationPercents[period] < 0) {
            return "--";
        }

        LocalDateTime currentCalendar = LocalDateTime.now();
        if (currentCalendar.toLocalDate().isEqual(date)) {
            if (period < (currentCalendar.getHour() / 6)) {
                return "--";
            }
        }

        return String.valueOf(precipitationPercents[period]);
    }

    /**
     * 降水確率
     */
    public int[] getPrecipitationPercents() {
        // Returns the live array, not a copy, so writes through it change this object and what
        // gets parceled.
        return precipitationPercents;
    }

    public int getMaxPrecipitationPercent() {
        // Starting at -1 means missing slots never raise the result, and a range with no values
        // returns -1.
        int result = -1;

        int start = 0;
        LocalDateTime currentCalendar = LocalDateTime.now();
        if (currentCalendar.toLocalDate().isEqual(date)) {
            // Slots already past on the current date are skipped. With {50, -1, 30, 20} at 14:00
            // today, start is 2 and the result is 30; on any other date all four count and it is
            // 50.
            start = (currentCalendar.getHour() / 6);
        }

        for (int i = start; i < 4; i++) {
            result = Math.max(result, precipitationPercents[i]);
        }

        return result;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    /**
     * 当日で、かつ指定時刻を過ぎているか
     */
    public final boolean isDateWithinRange(LocalDateTime currentCalendar, int minHour) {
        // The comparison is strict, so at exactly minHour this is still false. For example, with
        // minHour 18, the hour must be 19 or more.
        return date.isEqual(currentCalendar.toLocalDate()) && (currentCalendar.getHour() > minHour);
    }

    /**
     * True only on the current date from 19:00 on, because the hour must exceed 18; the
     * minimum-temperature getters then show "--".
     */
    public final boolean isMinTemperatureAvailable(LocalDateTime currentCalendar) {
        return isDateWithinRange(currentCalendar, 18);
    }

    /**
     * Same check with 10, so on the current date from 11:00 on, the maximum-temperature getters
     * show "--".
     */
    public final boolean isMaxTemperatureAvailable(LocalDateTime currentCalendar) {
        return isDateWithinRange(currentCalendar, 10);
    }

    /**
     * 当日の夜間(18時から4時)は夜用のアイコンのIDに置き換える
     */
    public static int toTimeAdjustedIconIndex(LocalDate date, int iconIndex) {
        // Only daytime indices 0 to 29 have night variants; -1 and indices above 29 pass through
        // unchanged.
        if (iconIndex < 0 || 29 < iconIndex) {
            return iconIndex;
        }

        LocalDateTime currentCalendar = LocalDateTime.now();
        // A null date skips this test and is treated as the current date, so the hour check below
        // still applies.
        if (date != null && !date.isEqual(currentCalendar.toLocalDate()))
        {
            return iconIndex;
        }

        int hourOfDay = currentCalendar.getHour();
        // Daytime is hours 5 through 17; hours 0 to 4 and 18 to 23 fall through to the night
        // mapping.
        if (4 < hourOfDay && hourOfDay < 18) {
            return iconIndex;
        }

        // Only 13 daytime indices have a night icon, numbered 30 to 42; the rest, such as 7 or 14,
        // keep their index at night too.
        switch (iconIndex) {
            case 0: {
                return 30;
            }
            case 1: {
                return 31;
            }
            case 2: {
                return 32;
            }
            case 3: {
                return 33;
            }
            case 4: {
                return 37;
            }
            case 5: {
                return 38;
            }
            case 6: {
                return 39;
            }
            case 8: {
                return 34;
            }
            case 11: {
                return 40;
            }
            case 15: {
                return 35;
            }
            case 19: {
                return 41;
            }
            case 23: {
                return 36;
            }
            case 27: {
                return 42;
            }
            default: {
                return iconIndex;
            }
        }
    }

    /**
     * コードから天気状態を表すアイコンのIDを返す
     */
    public static int codeToIconIndex(int weatherCode) {
        // Each of the thirty representative codes that normalizeWeatherCode returns has a case
        // here, and they map onto 0 to 29, the range toTimeAdjustedIconIndex adjusts. For example,
        // 103 normalizes to 102 and gives 2, while an unknown code normalizes to -1 and falls to
        // the default.
        switch (normalizeWeatherCode(weatherCode)) {
            case 100: {
                return 0;
            }
            case 101: {
                return 1;
            }
            case 102: {
                return 2;
            }
            case 104: {
                return 3;
            }
            case 110:
            case 111: {
                return 4;
            }
            case 112: {
                return 5;
            }
            case 115: {
                return 6;
            }
            case 200: {
                return 7;
            }
            case 201: {
                return 8;
            }
            case 202: {
                return 9;
            }
            case 204: {
                return 10;
            }
            case 210: {
                return 11;
            }
            case 212: {
                return 12;
            }
            case 215: {
                return 13;
            }
            case 300: {
                return 14;
            }
            case 301: {
                return 15;
            }
            case 302: {
                return 16;
            }
            case 303: {
                return 17;
            }
            case 308: {
                return 18;
            }
            case 311: {
                return 19;
            }
            case 313: {
                return 20;
            }
            case 314: {
                return 21;
            }
            case 400: {
                return 22;
            }
            case 401: {
                return 23;
            }
            case 402: {
                return 24;
            }
            case 403: {
                return 25;
            }
            case 406: {
                return 26;
            }
            case 411: {
                return 27;
            }
            case 413: {
                return 28;
            }
            case 414: {
                return 29;
            }
            case 700: {
                return 0;
            }
            case 701: {
                return 1;
            }
            case 702: {
                return 2;
            }
            case 703: {
                return 3;
            }
            case 704: {
                return 8;
            }
            case 705: {
                return 15;
            }
            case 706: {
                return 23;
            }
            case 707: {
                return 4;
            }
            case 708: {
                return 5;
            }
            case 709: {
                return 6;
            }
            case 710: {
                return 11;
            }
            case 711: {
                return 19;
            }
            case 712: {
                return 27;
            }
            default: {
                return -1;
            }
        }
    }

    /**
     * 天気コードを代表的な天気コードにまとめる
     */
    public static int normalizeWeatherCode(int hourlyWeatherCode) {
        // Folds each known code into one of thirty representative codes, each also listed in
        // codeToIconIndex; unlisted codes, negative ones included, give -1. Some groups map
        // outside their own hundred, such as 123 to 100, 340 to 400, 328 to 300 and 361 to 411.
        switch (hourlyWeatherCode) {
            case 100:
                return 100;
            case 101:
                return 101;
            case 102:
            case 103:
            case 106:
            case 107:
            case 108:
            case 120:
            case 121:
            case 140:
                return 102;
            case 104:
            case 105:
            case 160:
            case 170:
                return 104;
            case 110:
            case 111:
                return 110;
            case 112:
            case 113:
            case 114:
            case 118:
            case 119:
            case 122:
            case 125:
            case 126:
            case 127:
            case 128:
                return 112;
            case 115:
            case 116:
            case 117:
            case 181:
                return 115;
            case 123:
            case 124:
            case 130:
            case 131:
                return 100;
            case 132:
                return 101;
            case 200:
                return 200;
            case 231:
            case 209:
                return 200;
            case 201:
            case 223:
                return 201;
            case 202:
            case 203:
            case 220:
            case 221:
            case 206:
            case 207:
            case 208:
            case 240:
                return 202;
            case 204:
            case 205:
            case 250:
            case 270:
            case 260:
                return 204;
            case 210:
            case 211:
                return 210;
            case 212:
            case 213:
            case 214:
            case 218:
            case 219:
            case 222:
            case 224:
            case 225:
            case 226:
                return 212;
            case 215:
            case 216:
            case 217:
            case 228:
            case 229:
            case 230:
            case 281:
                return 215;
            case 300:
            case 350:
            case 304:
            case 306:
                return 300;
            case 301:
                return 301;
            case 302:
                return 302;
            case 303:
            case 322:
                return 303;
            case 308:
                return 308;
            case 309:
                return 303;
            case 311:
            case 323:
            case 324:
            case 325:
            case 316:
            case 320:
                return 311;
            case 313:
            case 321:
            case 317:
                return 313;
            case 314:
            case 315:
            case 326:
            case 327:
                return 314;
            case 400:
            case 340:
            case 425:
            case 426:
            case 427:
            case 405:
            case 450:
                return 400;
            case 401:
                return 401;
            case 402:
                return 402;
            case 403:
            case 409:
                return 403;
            case 406:
            case 407:
                return 406;
            case 361:
            case 411:
            case 420:
                return 411;
            case 413:
            case 421:
            case 371:
                return 413;
            case 414:
            case 422:
            case 423:
                return 414;
            case 328:
            case 329:
                return 300;
            default:
                return -1;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The raw code string is parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException. The code is stored already converted to an icon index. description
     * stays null, missing temperatures stay null and missing slots keep -1.
     */
    public WeatherData(WeatherForecast weatherForecast) {
        this.date = weatherForecast.getDate();
        this.weatherCode = WeatherData.codeToIconIndex(Integer.parseInt(weatherForecast.getWeatherCode().getValue()));
        this.maxTemperature = weatherForecast.getMaxTemperature() == null ? null : (int) weatherForecast.getMaxTemperature().getValue();
        this.minTemperature = weatherForecast.getMinTemperature() == null ? null : (int) weatherForecast.getMinTemperature().getValue();
        if (weatherForecast.getPrecipitationProbability0() != null) {
            this.precipitationPercents[0] = weatherForecast.getPrecipitationProbability0().getValue();
        }
        if (weatherForecast.getPrecipitationProbability1() != null) {
            this.precipitationPercents[1] = weatherForecast.getPrecipitationProbability1().getValue();
        }
        if (weatherForecast.getPrecipitationProbability2() != null) {
            this.precipitationPercents[2] = weatherForecast.getPrecipitationProbability2().getValue();
        }
        if (weatherForecast.getPrecipitationProbability3() != null) {
            this.precipitationPercents[3] = weatherForecast.getPrecipitationProbability3().getValue();
        }
    }

    public WeatherData(Parcel in) {
        // Reads must follow writeToParcel's order exactly: date, weatherCode, description, the
        // slot array, then the maximum and minimum temperatures. Any mismatch shifts every later
        // field.
        this.date = LocalDate.parse(in.readString(), DateTimeFormatter.ISO_LOCAL_DATE);
        this.weatherCode = in.readInt();
        this.description = in.readString();
        // Fills the existing four-element array in place, and Android's readIntArray requires the
        // stored length to match it.
        in.readIntArray(this.precipitationPercents);
        // ParcelUtils.readInteger pairs with ParcelUtils.writeInteger in writeToParcel, in the
        // same order: maximum first, then minimum.
        this.maxTemperature = ParcelUtils.readInteger(in);
        this.minTemperature = ParcelUtils.readInteger(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The date is written as text with ISO_LOCAL_DATE and parsed back with the same formatter in
        // WeatherData(Parcel), so the two calls must stay paired.
        dest.writeString(this.date.format(DateTimeFormatter.ISO_LOCAL_DATE));
        dest.writeInt(this.weatherCode);
        dest.writeString(this.description);
        dest.writeIntArray(this.precipitationPercents);
        ParcelUtils.writeInteger(dest, this.maxTemperature);
        ParcelUtils.writeInteger(dest, this.minTemperature);
    }

    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<WeatherData> CREATOR = new Parcelable.Creator<WeatherData>() {
        @Override
        public WeatherData createFromParcel(Parcel source) {
            return new WeatherData(source);
        }

        @Override
        public WeatherData[] newArray(int size) {
            return new WeatherData[size];
        }
    };

    @Override
    public int compareTo(WeatherData another) {
        return 0;
    }

    @Override
    public WeatherData clone() {
        WeatherData copy = new WeatherData();
        copy.date = this.date;
        copy.weatherCode = this.weatherCode;
        copy.description = this.description;
        if (this.minTemperature != null) {
            copy.minTemperature = this.minTemperature;
        }
        if (this.maxTemperature != null) {
            copy.maxTemperature = this.maxTemperature;
        }
        for (int i = 0; i < 4; i++) {
            copy.precipitationPercents[i] = this.precipitationPercents[i];
        }
        return copy;
    }
}
