package app.calsatro.model

import app.weather.model.PointCode
import m.b.a.g_2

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
    val time: g_2
)
