package jp.valvolix.weathernow.jma.database

import app.calsatro.dao.CalsatroDataSource
import app.calsatro.dao.JmaAreaWritableRepository
import f.b.l_2

/**
 * Exposes the area repository and the area info source.
 */
abstract class JmaAreaDatabase : l_2() {
    abstract val areaDao: JmaAreaWritableRepository
    abstract val areaInfoDao: CalsatroDataSource
}
