package app.core

import android.os.Parcel

/**
 * Where the app shows ads. [placementId] is the placement's key in init/index `ads.placements`
 * (active, slot_id, interval_seconds); [type] the kind of ad the slot loads.
 */
enum class AdPlacement(val placementId: String, val type: String) {
    HomeNative("home_native", "native"),
    DetailNative("detail_native", "native"),
    CategoryNative("category_native", "native"),
    RankNative("rank_native", "native"),
    MoreNative("more_native", "native"),
    SearchNative("search_native", "native"),
    CommunityNative("community_native", "native"),
    ReaderChapterEnd("reader_chapter_end", "native"),
    ReaderBanner("reader_banner", "banner"),
    ReaderInterstitial("reader_interstitial", "interstitial"),
    ShelfFullscreen("shelf_fullscreen", "fullscreen"),
    ReadingReward("reading_reward", "reward"),
    DownloadReward("download_reward", "reward"),
}

/**
 * One placement's ad config as the slot uses it: [key]/[type] name the placement it was made for,
 * [codeId] the SDK slot to load. [Disabled] shows nothing.
 */
data class AdSlotState(
    val key: String,
    val type: String,
    val enabled: Boolean,
    val codeId: String,
    val timeoutMillis: Long,
    val intervalSeconds: Long,
) {
    fun isValid(): Boolean = enabled && codeId.isNotBlank() && timeoutMillis > 0

    companion object {
        const val DEFAULT_TIMEOUT_MILLIS = 5_000L
        val Disabled = AdSlotState("", "", enabled = false, codeId = "", timeoutMillis = DEFAULT_TIMEOUT_MILLIS, intervalSeconds = 0L)

        /** The placement's slot when ads are on (matched, enabled, not emergency-off) and it is active with a slot id. */
        fun of(placement: AdPlacement, config: AppInitAdConfig?): AdSlotState {
            val entry = config?.takeIf { it.status == AppInitStatus.MATCHED && it.enabled && !it.emergencyOff && it.appId.isNotBlank() }
                ?.placements?.get(placement.placementId)
            if (entry == null || !entry.active || entry.slotId.isBlank()) return Disabled
            return AdSlotState(placement.placementId, placement.type, true, entry.slotId, DEFAULT_TIMEOUT_MILLIS, entry.intervalSeconds)
        }
    }
}

/** Whether a slot may request its ad this round (one request per slot and result set). */
enum class AdSlotRoundClaim { Granted, Refused }

/** Placement keys as slot configs name them. */
object CategoryPlaceholderFactory {
    fun keyOf(placement: AdPlacement): String = placement.placementId

    fun typeOf(placement: AdPlacement): String = placement.type

    fun isValidTimeZone(id: String): Boolean = isValidTimezone(id)

    /** Opens an object block: header [id], a size filled in by [finishHeader]; returns where the body starts. */
    @JvmStatic
    fun beginHeader(parcel: Parcel, id: Int): Int {
        parcel.writeInt(-0x10000 or id)
        parcel.writeInt(0)
        return parcel.dataPosition()
    }

    /** A field's header: its id and byte size, the size in an int of its own when it needs more than 16 bits. */
    @JvmStatic
    fun writeHeader(parcel: Parcel, id: Int, size: Int) {
        if (size >= 0xFFFF) {
            parcel.writeInt(-0x10000 or id)
            parcel.writeInt(size)
        } else {
            parcel.writeInt(size shl 16 or id)
        }
    }

    /** Writes the size of the block opened at [start] into its header. */
    @JvmStatic
    fun finishHeader(parcel: Parcel, start: Int) {
        val end = parcel.dataPosition()
        parcel.setDataPosition(start - 4)
        parcel.writeInt(end - start)
        parcel.setDataPosition(end)
    }
}

/** The request a list's ad result set was built for: its placement and keyword. */
typealias SearchRequest = ListAdRequest
