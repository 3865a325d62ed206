package app.core

/**
 * 确认弹窗的请求。
 * @property reason 举报理由。
 * @property reportState 举报状态。
 */
data class ConfirmRequest(val reason: String, val reportState: String) : DialogRequest {
    /**
     * Field order in this text is fixed by the override, not by the default data class output.
     */
    override fun toString(): String = "Confirm(reason=$reason, reportState=$reportState)"
}
