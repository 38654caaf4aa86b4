package app.weather.model

/**
 * 週間予報/APIコード
 * @property value 週間予報コード
 */
data class WeekCode(override val value: String) : CodeValue {
  /**
   * Returns the bare code, so string templates show the code instead of "WeekCode(value=...)".
   */
  override fun toString(): String {
    return value
  }
}
