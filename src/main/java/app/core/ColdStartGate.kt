package app.core

import java.util.concurrent.atomic.AtomicBoolean

/** The cold start's splash opportunity: the first caller claims it, once per container. */
class ColdStartGate {
    val claimed = AtomicBoolean(false)
}
