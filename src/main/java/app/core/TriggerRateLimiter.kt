/*
 * Enforces per-period trigger limits using counters kept in SettingsStore, each tagged with a
 * bucket key built from the current time and a timezone. checkLimit compares the stored count with
 * the configured limit, and tryConsume increments it. Both run under one mutex. A storage failure
 * blocks that period for the life of the process.
 */
package app.core

import androidx.datastore.preferences.core.preferencesOf
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TriggerRateLimiter(
    private val settingsStore: SettingsStore,
    private val nowMillis: () -> Long = SystemClock2::nowMillis
) {
    /**
     * Serializes checks and consumes so the read-then-write in tryConsume cannot lose an increment
     * to a concurrent caller.
     */
    private val mutex = Mutex()

    // Periods whose counters could not be read or written; they stay unavailable for the rest of the process.
    private val processBlockedTriggers: MutableSet<Period> = ConcurrentHashMap.newKeySet()

    internal suspend fun checkLimit(period: Period, config: BusinessSplashConfig): Decision {
        mutex.withLock {
            if (processBlockedTriggers.contains(period)) {
                return Decision.PersistenceUnavailable
            }

            val state = config.limitFor(period)
            // A disabled limit returns before any storage read.
            if (!state.enabled) {
                return Decision.Allowed
            }

            return try {
                val count = readCount(period, config.businessTimezoneId)
                // With a limit of 3, counts 0 to 2 allow and 3 reports the limit reached.
                if (count.count >= state.limit) Decision.DailyLimitReached else Decision.Allowed
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                processBlockedTriggers += period
                Decision.PersistenceUnavailable
            }
        }
    }

    internal suspend fun tryConsume(period: Period, timezoneId: String): Boolean {
        mutex.withLock {
            if (processBlockedTriggers.contains(period)) {
                return false
            }

            return try {
                val bucketKey = PeriodKeys.bucketKey(nowMillis(), timezoneId)
                val (keyField, countField) = when (period) {
                    Period.ColdStart -> NoticePreferenceKeys.keyZero to NoticePreferenceKeys.countZero
                    Period.BackgroundResume -> NoticePreferenceKeys.keyOne to NoticePreferenceKeys.countOne
                }

                val values = settingsStore.stringValues(listOf(keyField, countField))
                // A missing or different stored key starts a new bucket at 0, as does an
                // unparseable count. For example, an old key with count "5" leads to writing 1.
                val currentCount = if (values[keyField] == bucketKey) values[countField]?.toIntOrNull() ?: 0 else 0
                // The bucket key and count are written together in one call.
                settingsStore.putStrings(
                    preferencesOf(
                        keyField to bucketKey,
                        countField to "${currentCount + 1}"
                    )
                )
                true
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                processBlockedTriggers += period
                false
            }
        }
    }

    /**
     * Takes no lock and lets exceptions propagate; checkLimit calls it while holding the mutex.
     */
    internal suspend fun readCount(period: Period, timezoneId: String): UsageCount {
        val bucketKey = PeriodKeys.bucketKey(nowMillis(), timezoneId)
        val (keyField, countField) = when (period) {
            Period.ColdStart -> NoticePreferenceKeys.keyZero to NoticePreferenceKeys.countZero
            Period.BackgroundResume -> NoticePreferenceKeys.keyOne to NoticePreferenceKeys.countOne
        }

        val values = settingsStore.stringValues(listOf(keyField, countField))
        val currentCount = if (values[keyField] == bucketKey) values[countField]?.toIntOrNull() ?: 0 else 0
        return UsageCount(count = currentCount)
    }
}
