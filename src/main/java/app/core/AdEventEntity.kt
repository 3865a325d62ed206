/*
 * Immutable record of one ad event: placement and ad details, eCPM in micros, task progress,
 * session and timing, plus attemptCount and nextAttemptAtMillis for scheduling.
 */
package app.core

data class AdEventEntity(
    val eventId: String,
    val eventType: String,
    val placementKey: String,
    val adFormat: String,
    val codeId: String,
    val adnName: String,
    val ecpmMicros: Long,
    val currency: String,
    val errorCode: String,
    val taskStep: Int,
    val taskTarget: Int,
    val mode: String,
    val sessionId: String,
    val eventTimeMillis: Long,
    val attemptCount: Int,
    val nextAttemptAtMillis: Long,
    val createdAtMillis: Long,
)
