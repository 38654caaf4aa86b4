package app.weather.model

/**
 * 区域
 */
data class AreaCenter(
    /**
     * 区域コード
     */
    val code: AreaCode,
    /**
     * 区域名前
     */
    val name: String,
    /**
     * 区域名前(英語)
     */
    val nameEn: String
)
