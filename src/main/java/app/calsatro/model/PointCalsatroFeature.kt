package app.calsatro.model

/**
 * The string form needs at least eight characters or it throws; extra characters are ignored, and
 * any non-'0' counts as present.
 */
data class PointCalsatroFeature(
    val temperature: Boolean,
    val precipitation: Boolean,
    val wind: Boolean,
    val windDirection: Boolean,
    val sunDuration: Boolean,
    val snow: Boolean,
    val humidity: Boolean,
    val pressure: Boolean
) {
    // One character per feature, in declaration order; '0' means the feature is absent.
    constructor(values: String) : this(
        values[0] != '0',
        values[1] != '0',
        values[2] != '0',
        values[3] != '0',
        values[4] != '0',
        values[5] != '0',
        values[6] != '0',
        values[7] != '0'
    )
}
