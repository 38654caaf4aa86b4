/*
 * Missing builds the -1 sentinel that isMissing detects and toString renders as "--".
 */
package app.weather.model

/**
 * -1を欠損値とみなすInt。欠損値の文字列表現は"--"
 */
data class NullableInt(val value: Int) {
  companion object {
    val Missing: NullableInt get() = NullableInt(-1)
  }

  val isMissing: Boolean get() = value == -1

  override fun toString(): String {
    return if (isMissing) {
      "--"
    } else {
      value.toString()
    }
  }
}
