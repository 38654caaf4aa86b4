/*
 * Each code equals the constant's ordinal, from QUIET at 0 to N at 16, so codes and values()
 * indexes agree.
 */
package app.weather.model

/**
 * 風向。code は観測データの値: 0 が静穏、1..16 が北北東から時計回りで 16 が北。
 * 名前は app.weather.data.WidgetContentType の風向と同じ。
 */
enum class WindDirection(val code: Int) {
    QUIET(0), NNE(1), NE(2), ENE(3), E(4), ESE(5), SE(6), SSE(7),
    S(8), SSW(9), SW(10), WSW(11), W(12), WNW(13), NW(14), NNW(15), N(16)
}
