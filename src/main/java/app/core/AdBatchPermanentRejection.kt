/*
 * Value holding an event id and a rejection reason, compared and hashed by both fields.
 */
package app.core

class AdBatchPermanentRejection(val eventId: String, val reason: String) {
  override fun toString(): String = "AdBatchPermanentRejection(eventId=$eventId, reason=$reason)"

  override fun hashCode(): Int {
    var result = eventId.hashCode()
    // Combines both field hashes with multiplier 31, so (a, b) and (b, a) usually hash
    // differently.
    result = 31 * result + reason.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AdBatchPermanentRejection) return false

    if (eventId != other.eventId) return false
    if (reason != other.reason) return false

    return true
  }
}
