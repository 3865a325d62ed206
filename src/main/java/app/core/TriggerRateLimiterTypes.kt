package app.core

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Whether a splash trigger may show now. */
enum class Decision { Allowed, DailyLimitReached, PersistenceUnavailable }

/** Shows counted for a trigger in the current business day. */
data class UsageCount(val count: Int)

object PeriodKeys {
    /** The business day of [nowMillis] in [timezoneId] (ISO date): counters restart when it changes. */
    fun bucketKey(nowMillis: Long, timezoneId: String): String =
        DateTimeFormatter.ISO_LOCAL_DATE.format(Instant.ofEpochMilli(nowMillis).atZone(ZoneId.of(timezoneId)))
}

object SystemClock2 {
    fun nowMillis(): Long = System.currentTimeMillis()
}
