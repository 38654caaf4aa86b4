/*
 * Hands out one shared LocationProvider, built lazily on first call, whose get() yields the
 * location repository.
 */
package app.location.repository

import android.annotation.SuppressLint
import android.content.Context

interface LocationProvider {
    fun get(): LocationRepository

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: LocationProvider? = null

        fun getInstance(context: Context): LocationProvider {
            // The lock stops concurrent first calls building two; later contexts are ignored.
            synchronized(LocationProvider::class) {
                if (instance == null) {
                    instance = LocationProviderImpl(context)
                }
                return instance!!
            }
        }
    }
}
