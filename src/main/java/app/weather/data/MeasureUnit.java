package app.weather.data;

/**
 * The observed quantities. toString() is the token the widget settings store for a slot.
 */
public enum MeasureUnit {
    TEMPERATURE("Temp", "気温", "℃"),
    PRECIPITATION("Prec", "降水量", "mm"),
    HUMIDITY("Hum", "湿度", "%"),
    PRESSURE("Pres", "気圧", "hPa"),
    SNOW("Snow", "積雪", "cm"),
    DAYLENGTH("Sun", "日照時間", "h"),
    WIND_DIRECTION("Wind", "風向", ""),
    WIND_VELOCITY("Wind", "風速", "m/s");

    private final String title;
    private final String label;
    private final String unit;

    MeasureUnit(String title, String label, String unit) {
        this.title = title;
        this.label = label;
        this.unit = unit;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getUnit() {
        return unit;
    }

    public String getSymbol() {
        return unit;
    }

    /** What a value that was not observed shows. */
    public String getEmptyText() {
        return unit.isEmpty() ? "--" : "-- " + unit;
    }

    /** The constant whose token is name, or null for another token (e.g. the icon slot). */
    public static MeasureUnit fromName(String name) {
        for (MeasureUnit unit : values()) {
            if (unit.toString().equals(name)) {
                return unit;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ENGLISH);
    }
}
