package app.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A stored setting's text mapped to the value its reader wants; [kind] picks the mapping:
 * 4 theme mode, 5 a time in milliseconds (0 when unset), 6 signed in (a non-blank user token).
 */
class MappedFlow(private val source: Flow<String>, private val kind: Int) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect { raw ->
            collector.emit(
                when (kind) {
                    4 -> AppThemeMode.all.firstOrNull { it.storageValue == raw } ?: AppThemeMode.System
                    5 -> raw.toLongOrNull() ?: 0L
                    else -> raw.isNotBlank()
                },
            )
        }
    }
}
