/*
 * Renders one item of a report form from ReportState: index 0 shows the reason and detail field,
 * any other index the contact field, both sharing one callback.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

internal class ReportItemLambda(
    val holder: ReportState,
    val callback: (String) -> Unit,
    val index: Int
) : Function3<LazyItemScope,Composer,Int,Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, value: Int) {
        when (index) {
            0 -> reportReasonField(this.holder.reason, this.holder.detail, this.callback, composer, 0)
            else -> reportContactField(this.holder.contact, this.callback, composer, 0)
        }
    }
}
