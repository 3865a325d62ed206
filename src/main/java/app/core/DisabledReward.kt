package app.core

// The reward download is switched off; the reason is always the same.
class Disabled : CoordinatorEvent {

    /**
     * All instances are equal, which matches the constant hash code.
     */
    override fun equals(other: Any?): Boolean = this === other || other is Disabled

    override fun hashCode(): Int = -2006148362

    override fun toString(): String = "Disabled(reason=DOWNLOAD_REWARD_SAFE_OFF)"
}
