package app.weather.data;

/**
 * 風向。N から時計回りの 16 方位 (index 0..15) と、不明 (UNDEFINED)、静穏 (QUIET)。
 * 名前は app.weather.model.WindDirection と同じ。
 */
public enum WidgetContentType {
  N, NNE, NE, ENE, E, ESE, SE, SSE, S, SSW, SW, WSW, W, WNW, NW, NNW, UNDEFINED, QUIET;

  public int getIndex() {
    return ordinal();
  }
}
