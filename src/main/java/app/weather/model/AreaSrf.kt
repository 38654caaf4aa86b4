package app.weather.model

/**
 * 地方予報/APIコードリレーション
 * @param officeCode 予報事務所コード
 * @param class10Code 一次細分区域コード
 * @param class20Code 二次細分区域コード
 * @param pointCalsatroCodes アメダス地点コード
 */
data class AreaSrf(
  val officeCode: OfficeCode,
  val class10Code: Class10Code,
  val class20Code: Class20Code?,
  val pointCalsatroCodes: List<PointCode>,
)
