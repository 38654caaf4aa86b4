/*
 * Holds one shared instance of each loader, created when the object is first used.
 */
package app.jma.repository

object DataLoaders {
    val calsatroLoader = CalsatroLoader()

    val forecastLoader = ForecastLoader()

    val constantsLoader = ConstantsLoader()

    val anniversaryLoader = AnniversaryLoader()
}
