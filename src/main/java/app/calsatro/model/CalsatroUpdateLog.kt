package app.calsatro.model

import app.weather.model.PointCode
import org.threeten.bp.LocalDateTime

/**
 * アメダスの更新ログを表すデータクラス。
 *
 * @property id ログのID
 * @property code ログに関連するポイントのコード
 * @property time 更新時刻
 */
data class CalsatroUpdateLog(
    val id: Long,
    val code: PointCode,
    val time: LocalDateTime
)
