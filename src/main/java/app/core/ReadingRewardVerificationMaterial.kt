/*
 * Pairs reward verification strings, checks each against an 8192-byte UTF-8 limit, and keeps both
 * out of toString.
 */
package app.core

private const val MAX_BYTES = 8192

data class ReadingRewardVerificationMaterial(
    val verificationToken: String,
    val verificationPayload: String,
) {
    val isWithinSizeLimit: Boolean
        get() = verificationToken.toByteArray(Charsets.UTF_8).size <= MAX_BYTES &&
            verificationPayload.toByteArray(Charsets.UTF_8).size <= MAX_BYTES

    override fun toString(): String = "ReadingRewardVerificationMaterial(REDACTED)"
}
