/*
 * Wraps a station code; toString yields the bare code instead of the data-class form.
 */
package app.weather.model

/**
 * AMeDAS観測点/APIコード
 * @property value アメダス地点コード
 */
data class PointCode(override val value: String) : CodeValue {
  companion object {
    val Empty: PointCode get() = PointCode("")
  }

  /**
   * False only for a code equal to Empty's value.
   */
  val isNotEmpty get() = value != ""

  override fun toString(): String {
    return value
  }
}
