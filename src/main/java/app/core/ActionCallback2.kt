package app.core

/** The reply bar's send: [primary] (send) for a signed-in user, else [secondary] (login); [variant] names the screen, 0 comic, 1 community. */
class ActionCallback2(
    private val enabled: Boolean,
    private val primary: () -> Unit,
    private val secondary: () -> Unit,
    val variant: Int,
) : () -> Unit {
    override fun invoke() = if (enabled) primary() else secondary()
}
