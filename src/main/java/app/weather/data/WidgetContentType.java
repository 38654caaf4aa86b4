/*
 * Pairs each wind state with its Japanese display label: fromLabel scans values() for an exact
 * label match and gives UNDEFINED for anything else, null included.
 */
package app.weather.data;

/**
 * 風向。N から時計回りの 16 方位 (index 0..15) と、不明 (UNDEFINED)、静穏 (QUIET)。
 * 名前は app.weather.model.WindDirection と同じ。
 */
public enum WidgetContentType {
  N("北"), NNE("北北東"), NE("北東"), ENE("東北東"), E("東"), ESE("東南東"), SE("南東"), SSE("南南東"),
  S("南"), SSW("南南西"), SW("南西"), WSW("西南西"), W("西"), WNW("西北西"), NW("北西"), NNW("北北西"),
  UNDEFINED("--"), QUIET("静穏");

  private final String label;

  WidgetContentType(String label) {
    this.label = label;
  }

  /**
   * The ordinal, not a WindDirection code: N is 0 here but 16 there, and QUIET is 17 here but 0
   * there.
   */
  public int getIndex() {
    return ordinal();
  }

  public String getLabel() {
    return label;
  }

  /** The direction whose label is given; UNDEFINED for any other text. */
  public static WidgetContentType fromLabel(String label) {
    for (WidgetContentType type : values()) {
      if (type.label.equals(label)) {
        return type;
      }
    }
    return UNDEFINED;
  }
}
