package app.weather.model

/**
 * 週間予報/APIコードリレーション
 * @param officeCode 予報事務所コード
 * @param srfCode 地方予報コード
 * @param weekCode 週間予報コード
 * @param pointCalsatroCode アメダス地点コード
 */
data class AreaWeek(
  val officeCode: OfficeCode,
  val srfCode: Class10Code,
  val weekCode: WeekCode,
  val pointCalsatroCode: PointCode,
)
