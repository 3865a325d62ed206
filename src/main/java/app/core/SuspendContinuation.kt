@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * 函入函出(续体传递风格 (CPS) => Kotlin 实现主要依靠: “挂起函数 (Suspend Functions)” + “Continuation”)
 * CPS实际上是一种变换规则, Kotlin编译器把协程切成状态机, 从而达成异步的目的
 * @param owner 所属的 ApiClient
 * @param completion 负责处理协程的延续(当前任务执行完后下一步做什么)
 */
class SuspendContinuation(
    val owner: ApiClient,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var url: String? = null
    var request: AccountSnapshot? = null
    var params: Map<String, String>? = null
    var headers: Map<String, String>? = null
    var retry = false
    var session: ApiResponse? = null
    var attempt = 0
    var result: Any? = null
    var state = 0

    /**
     * Stores the resumed result and sets the sign bit of state so executeRequest sees this
     * continuation is resuming, then re-enters it with null arguments.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        state = state or Int.MIN_VALUE
        return owner.executeRequest(null, null, null, null, false, this)
    }
}
