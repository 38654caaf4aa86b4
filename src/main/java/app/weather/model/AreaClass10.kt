package app.weather.model

/**
 * 第十区分
 */
data class AreaClass10(
    /**
     * 第十区分コード
     */
    val code: Class10Code,
    /**
     * 第十区分名前
     */
    val name: String,
    /**
     * 第十区分名前（英語）
     */
    val nameEn: String,
    /**
     * 親区域コード
     */
    val parentCode: OfficeCode

)
