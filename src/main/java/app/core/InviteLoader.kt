/*
 * Refreshes invite state in two stages: it marks the state as loading, fetches the invite info,
 * fetches the first page of invited users only if that worked, then writes all results back in one
 * update.
 */
package app.core

import com.sybevel.compose.ui.screens.invite.InviteViewModel
import kotlinx.coroutines.flow.update

internal class InviteLoader(val viewModel: InviteViewModel) {
    suspend fun load() {
        with(viewModel) {
            // With no session nothing is changed, so isLoading is never set.
            if (!ensureSession()) {
                return
            }
            state.update {
                it.copy(
                    isLoading = true,
                    infoError = null,
                    errorDetail = null
                )
            }

            // Failures become messages instead of being thrown, and a failure for which
            // shouldReport holds also emits OpenCloudflare before loading goes on.
            val inviteResult = runCatching {
                api.loadInviteInfo()
            }
            val loadedInvite = inviteResult.getOrNull()
            val inviteError = inviteResult.exceptionOrNull()?.let { throwable ->
                throwable.errorMessageOf().also {
                    if (throwable.shouldReport()) {
                        events.emit(AppEvent.OpenCloudflare)
                    }
                }
            }

            // The first page of invited users is only loaded when the invite info succeeded
            val loadedPartyPage = if (inviteError == null) {
                val partyResult = runCatching { api.loadInviteRecords(page = 1) }
                val listError = partyResult.exceptionOrNull()?.let { throwable ->
                    throwable.errorMessageOf().also {
                        if (throwable.shouldReport()) {
                            events.emit(AppEvent.OpenCloudflare)
                        }
                    }
                }
                listError to partyResult.getOrNull()
            } else {
                // For example, if the invite info fails, the pair is null to null, so parties
                // becomes an empty list, hasMore becomes false and errorDetail becomes null.
                null to null
            }
            val listError = loadedPartyPage?.first
            val partyPage = loadedPartyPage?.second

            // Invite keeps its previous value on failure, but parties are replaced outright, and
            // step and all the busy and dismissed flags are reset whatever the outcome.
            state.update {
                it.copy(
                    invite = loadedInvite ?: it.invite,
                    parties = partyPage?.parties ?: emptyList(),
                    step = 1,
                    hasMore = partyPage?.hasMore ?: false,
                    isLoading = false,
                    isSubmitting = false,
                    isDismissed = false,
                    infoError = inviteError,
                    errorDetail = listError
                )
            }
        }
    }
}
