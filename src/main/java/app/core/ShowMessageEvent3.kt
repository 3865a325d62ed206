package app.core

data class ShowMessageEvent3(val message: String) : NavigationEvent {
    /**
     * Log text uses the name ShowMessage, not the class name.
     */
    override fun toString(): String = "ShowMessage(message=$message)"
}
