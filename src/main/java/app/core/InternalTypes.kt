package app.core

import java.io.IOException

/** Mode-1 callback of the fault-hiding sink (`CallbackException`): told of each write, flush or close failure. */
interface DeferredModule : (IOException) -> Unit

/** A failure that carries a status code; `ServerException.codeOf` reads it. */
open class StatusException(@JvmField val code: Int, message: String? = null) : Exception(message)

/** Kinds the first commit's log and schedule classes name (`EventLog`, `Logger`, `ScheduleEntry`); they carry no members. */
interface LogSink
interface LogTag
interface SchedulePayload

/** A request parameter's value with its memory-cache key: coil's parameter entry. */
typealias ParamValue = coil.request.Parameters.Entry
