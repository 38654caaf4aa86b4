package app.weather.model

/**
 * 週間予報コードリレーション
 * @param class10Code 一次細分区域コード
 * @param weekCodes 週間予報コード
 */
data class AreaWeekRelation(
  val class10Code: Class10Code,
  val weekCodes: List<WeekCode>,
)
