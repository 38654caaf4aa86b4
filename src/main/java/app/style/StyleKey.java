/*
 * Names the places whose text colour a style can set. Each constant has its XML string, a parent
 * to fall back to (null only for DEFAULT), and a priority from 0 to 2. The priority indexes
 * FontColors, and fromKey maps the XML string back to a constant.
 */
package app.style;

/**
 * Style要素のKEY
 */
public enum StyleKey {

    /** デフォルト */
    DEFAULT("default", null, 0),

    /** 既定値・青 */
    DEFAULT_BLUE("defaultBlue", DEFAULT, 1),

    /** 既定値・赤 */
    DEFAULT_RED("defaultRed", DEFAULT, 2),

    /** 天気・平日 */
    WEEKDAY("weekday", DEFAULT, 0),

    /** 天気・土曜 */
    SATURDAY("saturday", DEFAULT_BLUE, 1),

    /** 天気・日曜 */
    SUNDAY("sunday", DEFAULT_RED, 2),

    /** 降水量 */
    RAIN("rain", DEFAULT, 0),

    /** 最低温度 */
    MIN("min", DEFAULT_BLUE, 1),

    /** 最大温度 */
    MAX("max", DEFAULT_RED, 2),

    /** 場所 */
    LOCATION("location", DEFAULT, 0),

    /** 時刻 */
    @Deprecated
    TIME("time", DEFAULT, 0),

    /** 追加表示 */
    EXTRA("extra", DEFAULT, 0),

    /** アメダス、タイトル */
    CALSATRO_TITLE("calsatroTitle", DEFAULT, 0),

    /** アメダス、観測値 */
    CALSATRO_VALUE("calsatroValue", DEFAULT, 0),
    ;

    /**
     * Written as the "place" attribute by StyleWriter.writeText and returned by toString.
     */
    public final String key;
    public final StyleKey parent;
    /**
     * Matches the colour slot of the parent chain; for example, MAX falls back to DEFAULT_RED and
     * uses slot 2.
     */
    public final int priority;

    private StyleKey(String key, StyleKey parent, int priority) {
        this.key = key;
        this.parent = parent;
        this.priority = priority;
    }

    public static StyleKey fromKey(String key) {
        for (StyleKey s : values()) {
            // The search is linear and case-sensitive. A null or unknown string matches nothing
            // and ends in IllegalArgumentException.
            if (s.key.equals(key)) {
                return s;
            }
        }
        throw new IllegalArgumentException("Unknown key: " + key);
    }

    public int getPriority() {
        return priority;
    }

    public StyleKey getParent() {
        return this.parent;
    }

    @Override
    public String toString() {
        return key;
    }
}
