/*
 * Adapts a single untyped handler into one of several event shapes, chosen by the integer mode,
 * and casts the argument to the type that mode expects.
 */
package app.core

import androidx.room.RoomRawQuery
import androidx.sqlite.SQLiteStatement

// Wraps the handler into the event picked by mode; the last mode binds a Room statement.
internal class EventForwarder(
    private val handler: (Any?) -> Any?,
    private val mode: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> handler(QueryChanged(p1 as String))
            1 -> handler(FilterSelected(FilterOption.fromKey(p1 as String)))
            // Modes 2 and 3 send the same report id with different resolutions; an argument of the
            // wrong type throws ClassCastException.
            2 -> handler(ResolveReport(p1 as String, "target_deleted"))
            3 -> handler(ResolveReport(p1 as String, "handled"))
            4 -> {
                val topic = p1 as Topic
                if (!topic.id.isBlank()) {
                    handler(topic.id)
                }
            }
            else -> return RoomRawQuery.v12_m_feb93d9681ecff(handler, p1 as SQLiteStatement)
        }
        return Unit
    }
}
