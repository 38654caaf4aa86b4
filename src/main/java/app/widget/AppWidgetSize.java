/*
 * Maps each widget size to a numeric code and a string label, and resolves either one back to its
 * constant by a linear scan over values().
 */
package app.widget;

/**
 * ウィジェットのサイズに対応する列挙型
 * 
 */
public enum AppWidgetSize {

    APPWIDGET_1x1(1, "widget_1x1"),
    APPWIDGET_2x1(2, "widget_2x1"),
    APPWIDGET_3x1(3, "widget_3x1"),
    APPWIDGET_4x1(4, "widget_4x1"),
    APPWIDGET_4x2(5, "widget_4x2");
    
    public final int code;
    public final String label;

    /**
     * コンストラクタ。
     * 
     * @param code コード
     * @param label ラベル
     */
    private AppWidgetSize(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * 種別からオブジェクトを取得する。
     * @param code 種別
     * @return オブジェクト
     */
    public static AppWidgetSize fromCode(int code) {
        // A code of -1 means "no size" and yields null instead of an exception; any other
        // unmatched code, such as 0 or 6, throws IllegalArgumentException.
        if (code == -1) {
            return null;
        }
        for (AppWidgetSize size : values()) {
            if (size.code == code) {
                return size;
            }
        }
        throw new IllegalArgumentException(AppWidgetSize.class.getName() + " unknown value: " + code);
    }
    
    /**
     * ラベルからオブジェクトを取得する。
     * @param label ラベル
     * @return オブジェクト
     */
    public static AppWidgetSize fromLabel(String label) {
        // Label matching is exact and case-sensitive, so "widget_2x1" finds APPWIDGET_2x1, while
        // "Widget_2x1" or a null label throws.
        if (label != null) {
            for (AppWidgetSize size : values()) {
                if (size.label.equals(label)) {
                    return size;
                }
            }
        }
        throw new IllegalArgumentException(AppWidgetSize.class.getName() + " unknown label: " + label);
    }

    /**
     * ラベル
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * コード
     * @return code
     */
    public int getCode() {
        return code;
    }
}
