/*
 * Widget kinds with integer values 1 to 5; each is resolved back from its value and printed as its
 * lower-case constant name.
 */
package app.widget;

/**
 * ウィジェットの種類。
 * 
 */
public enum WidgetKind {

    /** アメダスのみ */
    CALSATRO(1),

    /** 天気のみ */
    WEATHER(2),

    /** アメダス+天気 */
    MIXED(3),

    /** 5日間天気 */
    FIVE_DAYS(4),

    /** 大型ウィジェット */
    LARGE(5);

    public final int value;

    /**
     * コンストラクタ。
     * 
     * @param value 種別
     */
    private WidgetKind(int value) {
        this.value = value;
    }

    /**
     * 種別からオブジェクトを取得する。
     * @param value 種別
     * @return オブジェクト
     */
    public static WidgetKind fromValue(int value) {
        // -1 means no kind and returns null; other unknown values, such as 0 or 6, throw
        // IllegalArgumentException.
        if (value == -1) {
            return null;
        }
        for (WidgetKind category : values()) {
            if (category.value == value) {
                return category;
            }
        }
        throw new IllegalArgumentException(WidgetKind.class.getName() + " unknown value: " + value);
    }

    /**
     * 値
     * @return value
     */
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
