/*
 * Two widget orientations with integer values; each is resolved from its name regardless of case
 * and printed in lower case.
 */
package app.widget;

/**
 * ウィジェットの向き種別。
 * 
 */
public enum Orientation {

    /** 縦配置 */
    PORTRAIT(0),

    /** 横配置 */
    LANDSCAPE(1);

    /** 値 */
    public final int value;

    /**
     * コンストラクタ。
     * 
     * @param value 種別
     */
    private Orientation(int value) {
        this.value = value;
    }

    /**
     * 名前からオブジェクトを取得する。
     * @param name 名前
     * @return オブジェクト
     */
    public static Orientation fromName(String name) {
        if (name != null) {
            for (Orientation value : values()) {
                // "portrait", "PORTRAIT" and "Portrait" all resolve, so toString output
                // round-trips through fromName; null or any other text throws.
                if (value.name().equalsIgnoreCase(name)) {
                    return value;
                }
            }
        }
        throw new IllegalArgumentException(Orientation.class.getName() + " unknown value: " + name);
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
