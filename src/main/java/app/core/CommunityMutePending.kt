/*
 * Holds a validated pending mute intent whose toString hides the owner hash and operator id.
 */
package app.core

data class CommunityMutePending(
    val ownerHash: String,
    val operatorId: String,
    val intent: MuteAction,
) {
    init {
        require(matches("[a-f0-9]{64}", ownerHash) && matches("[1-9][0-9]*", operatorId))
    }

    override fun toString(): String = "CommunityMutePending(redacted)"
}
