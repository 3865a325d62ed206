/*
 * Renders one ad slot within a business list feed. It draws nothing unless the slot config's key
 * and type match what CategoryPlaceholderFactory derives for the placement. Otherwise it hands
 * rendering to FeedAdHost with an id built from the result set.
 */
package app.core

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun BusinessListFeedAdSlot(
    placement: AdPlacement,
    resultSet: BusinessListSnapshot,
    feedPosition: Int,
    slotIndex: Int,
    normalAdConfig: AdSlotState,
    runtime: AdRuntime,
    onTryClaimAttempt: (BusinessListSnapshot, Int, Int, String, Int) -> AdSlotRoundClaim,
    modifier: Modifier = Modifier,
) {
    // Only render when the configured ad matches the placement's expected key and type.
    if (normalAdConfig.key != CategoryPlaceholderFactory.keyOf(placement) ||
        normalAdConfig.type != CategoryPlaceholderFactory.typeOf(placement)
    ) {
        // Returning here emits no UI for this slot.
        return
    }
    // Joins placement id and result id with a colon, so placement "top" and result 7 give "top:7".
    val slotId = "${resultSet.placement.placementId}:${resultSet.resultId}"
    // FeedAdHost reports only the claim key and attempt, so the result set, feed position and slot
    // index are captured here for the caller.
    FeedAdHost(
        slot = normalAdConfig,
        runtime = runtime,
        slotId = slotId,
        feedPosition = feedPosition,
        onRoundClaim = { claimKey, attempt ->
            onTryClaimAttempt(resultSet, feedPosition, slotIndex, claimKey, attempt)
        },
        modifier = modifier,
    )
}
