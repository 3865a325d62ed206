package app.core

import android.util.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/** The ad service's log, under its tag; the reader reads a stored setting's first value through it too. */
object DataStoreReader {
    private const val TAG = "Ads"

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun error(message: String, error: Throwable?) {
        Log.e(TAG, message, error)
    }

    suspend fun <T> first(flow: Flow<T>): T = flow.first()
}
