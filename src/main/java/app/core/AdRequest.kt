/*
 * Wraps one ad slot as an ad request whose text form shows that slot.
 */
package app.core

/**
 * 广告项；slot 为对应的广告位。
 */
data class AdRequest(val slot: AdSlot2) : AdRequestType {
    override fun toString(): String = "Ad(slot=$slot)"
}
