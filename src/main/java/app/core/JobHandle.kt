package app.core

/** A launched view-model job, cancelled with `cancel(null)` before a new one starts. */
typealias JobHandle = kotlinx.coroutines.Job
