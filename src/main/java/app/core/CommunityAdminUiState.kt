/*
 * Immutable snapshot of the community admin screen, whose defaults describe an idle screen with no
 * session, no items, no pending dialog, no message and an event flow that emits nothing.
 */
package app.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

data class CommunityAdminUiState(
    val capability: AdminRecord = NoSession,
    val items: List<Any> = emptyList<Any>(),
    val isLoading: Boolean = false,
    val pendingAction: ModerationDialogState? = null,
    val operationState: ReviewStatus2 = PendingMessage.Idle,
    val requiresContentRefresh: Boolean = false,
    val lastResult: OperationResult? = null,
    val message: String? = null,
    /** The view model's events: applied operations and refresh requests. */
    val adminEvents: Flow<CommunityAdminEvent> = emptyFlow(),
)
