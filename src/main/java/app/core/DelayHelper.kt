/*
 * Suspends the calling coroutine for the given milliseconds through kotlinx.coroutines.delay.
 */
package app.core

object DelayHelper {
    suspend fun delay(millis: Long) = kotlinx.coroutines.delay(millis)
}
