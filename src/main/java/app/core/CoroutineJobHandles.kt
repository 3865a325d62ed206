package app.core

import kotlinx.coroutines.DisposableHandle

/** The handles [CoroutineJob] names. */
typealias BB = DisposableHandle
typealias IG = (Throwable?) -> Unit

/** A child's link to its parent job; disposing it detaches the child. */
interface B7 : DisposableHandle

/** A job that a parent [CoroutineJob] can attach as its child. */
interface VN : CoroutineJob
