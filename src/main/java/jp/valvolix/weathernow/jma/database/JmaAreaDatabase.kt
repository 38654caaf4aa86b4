/*
 * Abstract Room database declaring two area accessors: a writable repository and a data source.
 */
package jp.valvolix.weathernow.jma.database

import app.calsatro.dao.CalsatroDataSource
import app.calsatro.dao.JmaAreaWritableRepository
import androidx.room.RoomDatabase

abstract class JmaAreaDatabase : RoomDatabase() {
    abstract val areaDao: JmaAreaWritableRepository
    abstract val areaInfoDao: CalsatroDataSource
}
