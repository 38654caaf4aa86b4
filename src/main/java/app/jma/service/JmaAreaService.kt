/*
 * Serves area and forecast-area lookups from the area metadata DAO supplied by the
 * WeatherRepositories factory, and rebuilds the stored area tables from loaded constants when they
 * are stale. The plain getters wrap one DAO query each in runBlocking on the IO dispatcher.
 * getForecastAreaContainers resolves a class10 code, or a station code leading to one, into
 * containers that pair its office, observation points and week areas. updateIfInvalid checks the
 * latest update time, then checks it again under a class-level lock, loads six datasets in
 * parallel and replaces all area tables in one call.
 */
package app.jma.service

import app.calsatro.dao.WeatherRepositories
import app.calsatro.model.AreaCenter
import app.calsatro.model.AreaClass10
import app.calsatro.model.AreaNotFoundException
import app.calsatro.model.AreaOffice
import app.calsatro.model.ForecastAreaContainer
import app.calsatro.model.PointCalsatro
import app.calsatro.model.toAreaForecastCalsatroList
import app.calsatro.model.toAreaForecastWeek
import app.calsatro.model.toAreaForecastWeekRelation
import app.calsatro.model.toAreaOffice
import app.calsatro.model.toAreaForecast
import app.calsatro.model.toAreaClass10
import app.calsatro.model.toAreaClass15
import app.calsatro.model.toAreaClass20
import app.calsatro.model.toPointCalsatro
import app.calsatro.model.toAreaCenter
import app.jma.repository.DataLoaders
import app.weather.model.AreaCode
import app.weather.model.Class10Code
import app.weather.model.OfficeCode
import app.weather.model.PointCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit

class JmaAreaService(
  private val repositoryFactory: WeatherRepositories
) {
  /**
   * Blocks the calling thread until the DAO query has finished on the IO dispatcher; the other
   * non-suspend getters follow the same pattern.
   */
  fun getCenters(): List<AreaCenter> =
    runBlocking(Dispatchers.IO) {
      getDataSource().getCenters()
    }

  fun getClass10s(code: OfficeCode): List<AreaClass10> =
    runBlocking(Dispatchers.IO) {
      getDataSource().getClass10s(code)
    }

  suspend fun getForecastAreaContainers(
    classCode: Class10Code,
    calsatroCode: PointCode?
  ): List<ForecastAreaContainer> {
    val forecastCalsatros = getDataSource().getForecastCalsatros(classCode)
    // Throwing on empty guarantees that forecastCalsatros[0] below exists.
    if (forecastCalsatros.isEmpty()) throw AreaNotFoundException()

    // A nearest point is searched only when the class10 has more than one point and a station code
    // is given. For example, a class10 with a single point returns that point whatever
    // calsatroCode is. A missing station, no nearest result or a null code each throw
    // AreaNotFoundException.
    val nearestCalsatroCode = if (forecastCalsatros.size != 1 && calsatroCode != null) {
      val station = getDataSource().getStationInfo(calsatroCode)
        ?: throw AreaNotFoundException()
      val nearestCode = getDataSource().getNearestStationAmong(
        station.latitude,
        station.longitude,
        forecastCalsatros.map { it.pointCalsatroCode }
      )
        ?: throw AreaNotFoundException()
      nearestCode.code
        ?: throw AreaNotFoundException()
    } else {
      forecastCalsatros[0].pointCalsatroCode
    }
    val officeCode = remapAreaCode(forecastCalsatros[0].officeCode)
    val entry = getDataSource().getForecastWeekRelation(classCode)
      ?: throw AreaNotFoundException()
    // Week areas are looked up with the unmapped office code. Only the returned container carries
    // the remapped one.
    val forecasts =
      getDataSource().getForecastWeeks(forecastCalsatros[0].officeCode, entry.weekCodeList)
    // Each week record yields one container. All containers share the office, class10, chosen
    // point and full point list, and differ only in week code and week point.
    return forecasts.map { record ->
      ForecastAreaContainer(officeCode, classCode, nearestCalsatroCode, forecastCalsatros.map { it.pointCalsatroCode }, record.weekCode, record.pointCalsatroCode)
    }
  }

  suspend fun getForecastAreaContainers(
    calsatroCode: PointCode
  ): List<ForecastAreaContainer> {
    // A station with no class10 yields an empty list, whereas the two-argument overload throws
    // when nothing is found.
    val areaClassData = getDataSource().getClass10OfStation(calsatroCode) ?: return emptyList()
    return getForecastAreaContainers(areaClassData.code, calsatroCode)
  }

  /**
   * Only these two office codes are replaced; for example "014030" becomes "014100", and any other
   * code is returned unchanged.
   */
  fun remapAreaCode(areaCode: OfficeCode) = when (areaCode.value) {
    "014030" -> OfficeCode("014100")
    "460040" -> OfficeCode("460100")
    else -> areaCode
  }

  fun getOffices(code: AreaCode): List<AreaOffice> =
    runBlocking(Dispatchers.IO) {
      getDataSource().getOffices(code)
    }

  fun getPointCalsatroList(code: Class10Code): List<PointCalsatro> =
    runBlocking(Dispatchers.IO) {
      getDataSource().getPointCalsatros(code)
    }

  private fun getDataSource() = repositoryFactory.areaMetadataDao()

  /**
   * A null time counts as stale. Both the whole-day difference must be zero and the truncated hour
   * difference must be under three. For example, 2h50m ago gives 0 days and 2 hours, so the data
   * is fresh, while 3h10m ago gives 3 hours, so it is stale.
   */
  private fun isUpdatedWithinThreeHours(processedAt: LocalDateTime?): Boolean =
    processedAt?.let { updateTime ->
      val now = LocalDateTime.now()
      ChronoUnit.DAYS.between(updateTime, now) == 0L &&
        ChronoUnit.HOURS.between(updateTime, now) < 3
    } ?: false

  suspend fun updateIfInvalid(forceUpdate: Boolean = false) {
    // This fast check avoids taking the lock when the data is fresh; forceUpdate skips it.
    if (!forceUpdate && isUpdatedWithinThreeHours(
        getDataSource().getLatestUpdate()?.time
      )
    ) return

    // 全処理の間、update処理と同期処理を呼ばないようにする
    synchronized(JmaAreaService::class) {
      runBlocking(Dispatchers.IO) {
        // 並列処理でデータを取得する
        if (!forceUpdate && isUpdatedWithinThreeHours(
            getDataSource().getLatestUpdate()?.time
          )
        ) return@runBlocking
        // The six loads run concurrently as children of runBlocking. If one fails, await rethrows,
        // and truncateReplaceAll is never reached.
        val jmaCenters = async { DataLoaders.constantsLoader.loadAreaStructure() }
        val jmaAreaForecasts = async { DataLoaders.constantsLoader.loadForecastAreas() }
        val jmaAreaForecastWeeks = async { DataLoaders.constantsLoader.loadWeekAreas() }
        val jmaAreaWeekRelations = async { DataLoaders.constantsLoader.loadWeekAreaCodes() }
        val jmaTables = async { DataLoaders.constantsLoader.loadCalsatroStations() }
        val jmaClass20s = async { DataLoaders.constantsLoader.loadCalsatroClass20Codes() }

        val centerEntries = jmaCenters.await()
        val forecastEntries = jmaAreaForecasts.await()
        val forecastWeekEntries = jmaAreaForecastWeeks.await()
        val areaWeekRelationEntries = jmaAreaWeekRelations.await()
        val tableEntries = jmaTables.await()
        val class20Entries = jmaClass20s.await()

        // Writes go through areaDao, while reads use areaMetadataDao. Every point is built with
        // the full class20 list.
        val dao = repositoryFactory.areaDao()
        // update db
        dao.truncateReplaceAll(
          centerEntries.centers.map { it.toAreaCenter() },
          centerEntries.offices.map { it.toAreaOffice() },
          centerEntries.class10s.map { it.toAreaClass10() },
          centerEntries.class15s.map { it.toAreaClass15() },
          centerEntries.class20s.map { it.toAreaClass20() },
          forecastEntries.map { it.toAreaForecast() },
          forecastEntries.flatMap { it.toAreaForecastCalsatroList() },
          forecastWeekEntries.map { it.toAreaForecastWeek() },
          areaWeekRelationEntries.map { it.toAreaForecastWeekRelation() },
          tableEntries.map { it.toPointCalsatro(class20Entries) }
        )
      }
    }
  }

  // blocking version
  fun updateIfInvalidBlocking(forceUpdate: Boolean) =
    runBlocking(Dispatchers.IO) { updateIfInvalid(forceUpdate) }
}
