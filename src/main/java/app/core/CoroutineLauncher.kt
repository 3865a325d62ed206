package app.core

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Coroutine entry points the decompiled-style code calls with explicit defaults. */
object CoroutineLauncher {
    /** Marks a flow collector's holder that has seen no value yet. */
    val UNSET = Any()

    /** The cache key of one topic's posts in one order. */
    fun topicKey(topicId: String, order: SortOrder): CacheKey = CacheKey("topic_posts|$topicId|${order.name}")

    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext? = null,
        start: CoroutineStart? = null,
        block: suspend CoroutineScope.() -> Unit,
    ): Job = scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block)

    /** The decompiled form of [launch]: [defaults] marks the arguments given as null for their defaults (3: both). */
    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext?,
        start: CoroutineStart?,
        block: suspend CoroutineScope.() -> Unit,
        @Suppress("UNUSED_PARAMETER") defaults: Int,
    ): Job = launch(scope, context, start, block)

    suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        kotlinx.coroutines.withContext(context, block)
}

object AppDispatchers {
    val io: CoroutineContext = Dispatchers.IO
    val default: CoroutineContext = Dispatchers.Default
}
