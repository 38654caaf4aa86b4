/*
 * Turns the user's saved locations into display data, and adds, updates and removes them. Every
 * call gets a repository from locationRepositoryFactory.get(). Each stored SelectedLocation is
 * expanded by createLocationData, which looks up its forecast area container, station, class10
 * area, office and center. The public methods block the caller with runBlocking on Dispatchers.IO,
 * so they return plain values. ID -100 is the current-position entry: updateGeoLocation fills it
 * with the nearest station's code, and getSelectedLocationsExcludeGeo leaves it out.
 */
package app.location.service

import app.calsatro.dao.WeatherRepositories
import app.calsatro.model.AreaCenter
import app.calsatro.model.AreaClass10
import app.calsatro.model.AreaOffice
import app.jma.service.JmaAreaService
import app.location.model.SelectedLocation
import app.location.repository.LocationProvider
import app.location.repository.LocationRepository
import app.weather.model.AreaCode
import app.weather.model.Class10Code
import app.weather.model.AreaLatLng as LatLng
import app.weather.model.OfficeCode
import app.weather.model.PointCode
import jp.valvolix.weathernow.location.model.LocationData
import jp.valvolix.weathernow.location.model.SelectedLocationData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class LocationService(
    private val locationRepositoryFactory: LocationProvider,
    private val jmaRepositoryFactory: WeatherRepositories,
) {
    /**
     * Built on first use, which happens inside createLocationData, and then reused by later calls.
     */
    private val store: JmaAreaService by lazy { JmaAreaService(jmaRepositoryFactory) }

    fun addSelectedLocation(code: PointCode): LocationData = runBlocking(Dispatchers.IO) {
        val selected = createRepository().add(code)
        createLocationData(selected)
    }

    fun deleteSelectedLocation(id: Int) {
        runBlocking(Dispatchers.IO) {
            createRepository().remove(id)
        }
    }

    // -100 は現在地（GEO）の ID
    fun getCurrentLocation() = getSelectedLocation(-100)
    /**
     * A missing row gives emptyGeo for -100 and empty for any other id. A stored row whose code
     * has no forecast area container makes createLocationData throw instead.
     */
    fun getSelectedLocation(id: Int): LocationData = runBlocking(Dispatchers.IO) {
        createRepository().findById(id)?.let { createLocationData(it) }
            ?: (if (id == -100) LocationData.emptyGeo else LocationData.empty)
    }

    fun getSelectedLocations(): List<LocationData> = runBlocking(Dispatchers.IO) {
        val list = createRepository().getAll()
        list.map { createLocationData(it) }
    }

    /**
     * Drops only the current-position row. Every other row is converted exactly as in
     * getSelectedLocations.
     */
    fun getSelectedLocationsExcludeGeo(): List<LocationData> = runBlocking(Dispatchers.IO) {
        val list = createRepository().getAll().filter { it.id != -100 }
        list.map { createLocationData(it) }
    }

    /**
     * If no nearest station is found, this returns emptyGeo and leaves the stored -100 row
     * unchanged.
     */
    fun updateGeoLocation(latLng: LatLng): LocationData = runBlocking(Dispatchers.IO) {
        val station = jmaRepositoryFactory.areaMetadataDao().getNearestStation(
            latLng.latitude,
            latLng.longitude
        ) ?: return@runBlocking LocationData.emptyGeo

        val selected = createRepository().findById(-100)
        // An existing row keeps its refresh durations. A newly created row starts with both
        // durations at 0, which is off.
        val location = selected?.copy(calsatroCode = station.code)
            ?: SelectedLocation(-100, station.code, 0, 0)

        createRepository().saveLocation(location)

        createLocationData(location)
    }

    /**
     * Works as an upsert: an unknown id gets a new row with both refresh durations at 0 rather
     * than an error.
     */
    fun updateSelectedLocation(id: Int, code: PointCode): LocationData = runBlocking(Dispatchers.IO) {
        val existing = createRepository().findById(id)
        val location = existing?.copy(calsatroCode = code)
            ?: SelectedLocation(id, code, 0, 0)

        createRepository().saveLocation(location)

        createLocationData(location)
    }

    /** Stores a saved location's auto-refresh values (7 = on, 0 = off); a null value stays. */
    fun updateRefreshFlags(id: Int, calsatro: Int?, forecast: Int?) {
        runBlocking(Dispatchers.IO) {
            // An unknown id does nothing, and no row is created.
            createRepository().findById(id)?.let {
                createRepository().saveLocation(it.copy(
                    reloadCalsatroDuration = calsatro ?: it.reloadCalsatroDuration,
                    reloadForecastDuration = forecast ?: it.reloadForecastDuration))
            }
        }
    }

    private fun createRepository(): LocationRepository {
        return locationRepositoryFactory.get()
    }

    suspend fun createLocationData(loc: SelectedLocation): SelectedLocationData {
        // first() throws when the code has no forecast area container, so every stored calsatroCode
        // needs at least one.
        val container = store.getForecastAreaContainers(loc.calsatroCode).first()
        val station = jmaRepositoryFactory.areaMetadataDao().getStationInfo(loc.calsatroCode)
        // container.class10Code comes from the first container only, so any later containers for
        // the code are ignored here.
        val class10 = jmaRepositoryFactory.areaMetadataDao().getClass10(container.class10Code)
        // If the class10 lookup fails, office and center stay null. formatName then returns null,
        // while the station fields are still filled in.
        val office = class10?.let { jmaRepositoryFactory.areaMetadataDao().getOffice(it.parentCode) }
        val center = office?.let { jmaRepositoryFactory.areaMetadataDao().getCenter(it.parentCode) }
        return SelectedLocationData(
            loc.id,
            loc.calsatroCode,
            station?.name,
            station?.nameEn,
            formatName(center, office, class10),
            class10?.nameEn,
            loc.reloadCalsatroDuration,
            loc.reloadForecastDuration
        )
    }

    /**
     * 予報区域の表示名を作成する
     *
     * いずれかが null の場合は null を返す
     */
    fun formatName(
        center: AreaCenter?,
        office: AreaOffice?,
        class10: AreaClass10?
    ): String? {
        return if (center != null && office != null && class10 != null) {
            // The first matching branch wins. For the listed centers, offices and class10 code,
            // the result is the class10 name alone, with no office prefix.
            when (true) {
                (center.code == AreaCode("010100")) -> class10.name
                (center.code == AreaCode("011100")) -> class10.name
                (office.code == OfficeCode("460040")) -> class10.name
                (office.code == OfficeCode("270000")) -> class10.name
                (office.code == OfficeCode("370000")) -> class10.name
                (class10.code == Class10Code("130010")) -> class10.name
                else -> {
                    var name = office.name
                    if (name.contains("（")) {
                        // Removes a trailing full-width parenthesised part, so an office named
                        // "X（Y）" with class10 "Z" gives "X: Z".
                        name = name.replace("（.+）$".toRegex(), "")
                    }
                    "${name}: ${class10.name}"
                }
            }
        } else {
            null
        }
    }
}
