package app.weather.model

/**
 * AMeDAS観測地点
 */
data class PointCalsatro(
  val code: PointCode,
  val type: String,
  val elements: String,
  val name: String,
  val nameKana: String,
  val nameEn: String,
  val latitude: Double,
  val longitude: Double,
  val altitude: Int,
)
