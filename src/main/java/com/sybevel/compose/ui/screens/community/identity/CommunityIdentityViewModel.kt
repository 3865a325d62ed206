package com.sybevel.compose.ui.screens.community.identity

import androidx.lifecycle.ViewModel
import app.core.CommunityIdentityPresentation
import app.core.IdentityTitleRepository
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** The identities known for the authors on screen, by user id. */
class VisibleIdentities(val byUserId: StateFlow<Map<String, CommunityIdentityPresentation>>) {
    fun identityFlow(userId: String): Flow<CommunityIdentityPresentation> =
        byUserId.map { it[userId] ?: CommunityIdentityPresentation.EMPTY }.distinctUntilChanged()
}

/**
 * Looks up the identities (name colour, badges, worn title) of the authors on screen through the
 * title batch lookup: [retain]/[release] count the visible authors, [run] fetches the ones not known
 * or past their validity, 100 at a time, again when an identity runs out, and anew when the worn title
 * changes.
 */
class CommunityIdentityViewModel(private val repository: IdentityTitleRepository) : ViewModel() {
    private val visible = HashMap<String, Int>()
    private val wanted = MutableStateFlow<Set<String>>(emptySet())
    private val known = MutableStateFlow<Map<String, CommunityIdentityPresentation>>(emptyMap())
    /** When each known identity is to be fetched again, epoch seconds. */
    private val refetchAt = HashMap<String, Long>()
    private val titleChanges = MutableStateFlow(0)

    val uiState = VisibleIdentities(known.asStateFlow())

    fun retain(userId: String) {
        synchronized(visible) {
            visible[userId] = (visible[userId] ?: 0) + 1
            wanted.value = visible.keys.toSet()
        }
    }

    fun release(userId: String) {
        synchronized(visible) {
            val count = (visible[userId] ?: 0) - 1
            if (count > 0) visible[userId] = count else visible.remove(userId)
            wanted.value = visible.keys.toSet()
        }
    }

    suspend fun run() = coroutineScope {
        launch {
            repository.titles.collect {
                synchronized(refetchAt) { refetchAt.clear() }
                titleChanges.value++
            }
        }
        combine(wanted, titleChanges) { ids, _ -> ids }.collectLatest { ids ->
            while (true) {
                val now = System.currentTimeMillis() / 1000L
                val due = ids.filter { id -> ID.matches(id) && synchronized(refetchAt) { (refetchAt[id] ?: 0L) <= now } }
                val failed = due.chunked(100).any { chunk ->
                    runCatching { repository.requestCommunityIdentities(chunk.toSet()) }.onSuccess { found ->
                        synchronized(refetchAt) {
                            found.forEach { (id, identity) ->
                                refetchAt[id] = identity.validUntilEpochSeconds.takeIf { it > now } ?: (now + RETRY_SECONDS)
                            }
                        }
                        known.value = known.value + found
                    }.isFailure
                }
                val next = if (failed) now + RETRY_SECONDS
                else synchronized(refetchAt) { ids.mapNotNull { refetchAt[it] }.minOrNull() } ?: return@collectLatest
                delay((next - now).coerceAtLeast(1L) * 1000L)
            }
        }
    }

    private companion object {
        val ID = Regex("[1-9][0-9]{0,17}")
        const val RETRY_SECONDS = 60L
    }
}
