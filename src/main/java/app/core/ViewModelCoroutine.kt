/*
 * Runs one of twenty-six suspending bodies chosen by the integer kind, each casting the untyped
 * receiver to the type that body expects and running against it. Most bodies do one of two things:
 * they collect a repository or event flow into a view-model-specific collector, or they run a
 * one-shot load. A load sets a loading flag in a MutableStateFlow uiState, fetches data, then
 * writes back either the result or a user-facing error message with update. Several loads read a
 * token first; when it is blank they emit a login-required event instead of loading. Kinds 18 and
 * 23 return a value taken from a flow, and kinds 7, 11 and 13 end only by cancellation or an
 * exception.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.snapshotFlow
import coil.compose.AsyncImagePainter
import com.sybevel.compose.ui.BottomNavBadgeViewModel
import com.sybevel.compose.ui.screens.about.AboutViewModel
import com.sybevel.compose.ui.screens.account.SecurityViewModel
import com.sybevel.compose.ui.screens.auth.LoginViewModel
import com.sybevel.compose.ui.screens.comic.ComicMoreViewModel
import com.sybevel.compose.ui.screens.comic.ComicRankViewModel
import com.sybevel.compose.ui.screens.comic.ComicSearchResultViewModel
import com.sybevel.compose.ui.screens.comment.CommentListViewModel
import com.sybevel.compose.ui.screens.community.CommentDetailViewModel
import com.sybevel.compose.ui.screens.community.CommunityMuteViewModel
import com.sybevel.compose.ui.screens.community.CommunityReportViewModel
import com.sybevel.compose.ui.screens.community.CommunityViewModel
import com.sybevel.compose.ui.screens.community.identity.CommunityTitleViewModel
import com.sybevel.compose.ui.screens.download.DownloadCacheViewModel
import com.sybevel.compose.ui.screens.help.FeedbackDetailViewModel
import com.sybevel.compose.ui.screens.help.FeedbackViewModel
import com.sybevel.compose.ui.screens.notice.StartupNoticeViewModel
import com.sybevel.compose.ui.screens.profile.ProfileViewModel
import com.sybevel.compose.ui.screens.reader.ReaderDisplaySettingsViewModel
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeout

/**
 * Coroutine bodies started by several view models and composables; [kind] selects the body
 * that runs against [receiver].
 */
class ViewModelCoroutine(
    private val receiver: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    /**
     * The opt-in covers mapLatest in kind 2, which kotlinx.coroutines marks as experimental.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // A kind outside 0 to 24 falls to the else branch, which casts the receiver to
        // StartupNoticeViewModel. A receiver of the wrong type for its kind fails with
        // ClassCastException before any work starts.
        when (kind) {
            0 -> {
                val model = receiver as AboutViewModel
                val uiState = model.uiState
                // The loading flag is set and any earlier error is cleared before the request, so
                // a retry does not keep showing the old message.
                uiState.update { it.copy(isLoading = true, errorMessage = null) }
                // CancellationException is rethrown before the Throwable catch, so a cancelled load
                // ends without writing an error message into the state.
                try {
                    val contacts = model.contactRepository.getContacts()
                    // This positional copy fills the state's first three properties, in
                    // declaration order, with the contacts, false and null.
                    uiState.update { it.copy(contacts, false, null) }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    uiState.update {
                        // Error text is chosen in this order: the API exception's display message,
                        // then a fixed network text for IOException, then the exception's own
                        // message unless it is null or blank, and finally a fixed fallback.
                        val message = when (e) {
                            is ApiException -> e.displayMessage
                            is IOException -> "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                            else -> e.message?.takeIf { text -> !text.isBlank() }
                                ?: "\u8054\u7cfb\u65b9\u5f0f\u52a0\u8f7d\u5931\u8d25"
                        }
                        it.copy(isLoading = false, errorMessage = message)
                    }
                }
                return Unit
            }
            1 -> {
                val viewModel = receiver as AppViewModel
                // Preferences data goes through OperatorFlow together with a FlowErrorHandler and
                // is collected with collectLatest, so a new preferences value cancels any action
                // still running for the previous one.
                OperatorFlow(3, viewModel.preferences.data, FlowErrorHandler(3, null))
                    .collectLatest(FlowAction(viewModel, null, 0))
                return Unit
            }
            2 -> {
                val painter = receiver as AsyncImagePainter
                // snapshotFlow re-runs the StateReader block whenever snapshot state it read
                // changes. mapLatest cancels the mapping of an older value once a newer one
                // arrives, and each mapped result reaches the StateCollector.
                snapshotFlow(StateReader(painter, 2))
                    .mapLatest(BoundSuspendAction(painter, null, 2))
                    .collect(StateCollector(painter, 0))
                return Unit
            }
            3 -> {
                val model = receiver as BottomNavBadgeViewModel
                // distinctUntilChanged drops consecutive repeats, so counts 3, 3, 5 reach the
                // action as 3, 5. collectLatest cancels a running action when a new count arrives.
                model.badgeRepository.unreadCount.distinctUntilChanged()
                    .collectLatest(FlowAction(model, null, 1))
                return Unit
            }
            4 -> {
                val model = receiver as ComicMoreViewModel
                // This suspends for as long as observeChanges keeps emitting, and each change is
                // handed to the view model's collector; kinds 5 and 6 follow the same pattern.
                model.comicRepository.observeChanges().collect(ViewModelCollector(model, 2))
                return Unit
            }
            5 -> {
                val model = receiver as ComicRankViewModel
                model.comicRepository.observeChanges().collect(ViewModelCollector(model, 4))
                return Unit
            }
            6 -> {
                val model = receiver as ComicSearchResultViewModel
                model.comicRepository.observeChanges().collect(ViewModelCollector(model, 5))
                return Unit
            }
            7 -> {
                val model = receiver as CommentDetailViewModel
                // shared flow collection never completes
                model.eventHub.events.collect(ViewModelCollector(model, 6))
            }
            8 -> {
                val model = receiver as CommentListViewModel
                val token = model.tokenStore.getToken()
                // A non-blank token opens the comment input and clears any earlier input error. A
                // blank token leaves the input closed and emits a login-required event instead.
                if (!token.isBlank()) {
                    model.uiState.update { it.copy(isInputVisible = true, inputError = null) }
                    return Unit
                }
                model.events.emit(CommentListLoginRequired)
                return Unit
            }
            9 -> {
                val model = receiver as CommunityMuteViewModel
                model.muteRepository.mutedUsers.collect(ViewModelCollector(model, 8))
                return Unit
            }
            10 -> {
                val model = receiver as CommunityReportViewModel
                val uiState = model.uiState
                uiState.update { it.copy(isLoading = true, errorMessage = null) }
                try {
                    val reasons = model.repository.getReportReasons()
                    // With a saved selection of 5 and returned reason ids 2 and 7, selectedId
                    // becomes null; with ids 5 and 7 it stays 5.
                    uiState.update {
                        // keep the selection only while it is still offered
                        val selectedId = it.selectedReasonId?.takeIf { id -> reasons.any { reason -> reason.id == id } }
                        it.copy(reasons = reasons, selectedReasonId = selectedId, isLoading = false, errorMessage = null)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    uiState.update {
                        // The view model's errorMessageOf turns the exception into display text,
                        // receiving a fixed fallback text alongside it.
                        it.copy(
                            isLoading = false,
                            errorMessage = model.errorMessageOf(
                                e,
                                "\u4e3e\u62a5\u5206\u7c7b\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                            ),
                        )
                    }
                }
                return Unit
            }
            11 -> {
                val seconds = receiver as MutableLongState
                // Once per second the state is set to the current Unix time in whole seconds; for
                // example, 12,345,678 ms becomes 12,345. The first write happens only after the
                // first delay, and the loop ends only when cancellation reaches delay.
                while (true) {
                    delay(1000L)
                    seconds.longValue = System.currentTimeMillis() / 1000L
                }
            }
            12 -> {
                val model = receiver as CommunityTitleViewModel
                model.titleRepository.titles.collect(ViewModelCollector(model, 9))
                return Unit
            }
            13 -> {
                val model = receiver as CommunityViewModel
                // shared flow collection never completes
                model.eventHub.events.collect(ViewModelCollector(model, 10))
            }
            14 -> {
                val model = receiver as DownloadCacheViewModel
                val downloads = model.downloadRepository
                // prepare completes before task observation starts.
                downloads.prepare()
                // Only tasks under the "comic" key are observed. Each emission passes through
                // OperatorCollector, with the repository, before it reaches the view model's
                // collector.
                downloads.taskDao.observeTasks("comic")
                    .collect(OperatorCollector(4, ViewModelCollector(model, 11), downloads))
                return Unit
            }
            15 -> {
                val model = receiver as FeedbackDetailViewModel
                val uiState = model.uiState
                val token = model.tokenStore.getToken()
                // With no token, loading is switched off and the login-required event is emitted,
                // so no request is made.
                if (token.isBlank()) {
                    uiState.update { it.copy(isLoading = false) }
                    model.events.emit(FeedbackDetailLoginRequired)
                    return Unit
                }
                uiState.update { it.copy(isLoading = true) }
                try {
                    val detail = model.repository.getFeedbackDetail(model.feedbackId)
                    // On success the detail, false and null fill the state's first three
                    // properties in declaration order.
                    uiState.update { it.copy(detail, false, null) }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    uiState.update {
                        val message = when (e) {
                            is FeedbackApiException -> e.displayMessage
                            is IOException -> "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                            else -> e.message?.takeIf { text -> !text.isBlank() }
                                ?: "\u53cd\u9988\u8be6\u60c5\u52a0\u8f7d\u5931\u8d25"
                        }
                        // On failure null, false and the message fill those same three properties,
                        // so a failed load also clears any detail shown before.
                        it.copy(null, false, message)
                    }
                }
                return Unit
            }
            16 -> {
                val model = receiver as FeedbackViewModel
                val uiState = model.uiState
                uiState.update { it.copy(isLoading = true, errorMessage = null) }
                try {
                    val types = model.repository.getFeedbackTypes()
                    // With a saved type 9 and returned type ids 3 and 4, the selection becomes 3;
                    // with an empty list it becomes null.
                    uiState.update {
                        // keep the selected type if still offered, otherwise fall back to the first one
                        val selectedId = it.selectedTypeId?.takeIf { id -> types.any { type -> type.id == id } }
                            ?: types.firstOrNull()?.id
                        it.copy(types = types, selectedTypeId = selectedId, isLoading = false, errorMessage = null)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    uiState.update { it.copy(isLoading = false, errorMessage = model.errorMessageOf(e)) }
                }
                return Unit
            }
            // The flow is collected only for its side effects, every value is discarded, and the
            // body returns when the flow completes.
            17 -> {
                (receiver as Flow<*>).collect()
                return Unit
            }
            18 -> {
                val waiter = receiver as StateWaiter
                // This suspends until the target's state flow emits a value that FlowPredicate
                // accepts, then returns that value.
                return (waiter.target as StateSource).state.first(FlowPredicate(2, 0, null))
            }
            // Animates the list so that index 4, the fifth item, is scrolled into view, suspending
            // until the animation finishes.
            19 -> {
                (receiver as LazyListState).animateScrollToItem(4)
                return Unit
            }
            // Emits a single login message with fixed text on the view model's events flow.
            20 -> {
                (receiver as LoginViewModel).events.emit(
                    LoginMessage("\u9a8c\u8bc1\u7801\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165"),
                )
                return Unit
            }
            21 -> {
                val model = receiver as ProfileViewModel
                val uiState = model.uiState
                val token = model.tokenStore.getToken()
                if (token.isBlank()) {
                    // On a blank token both the loading and refresh flags are cleared, so neither
                    // indicator stays on while the login event is emitted.
                    uiState.update { it.copy(isLoading = false, isRefreshing = false, errorMessage = null) }
                    model.events.emit(ProfileLoginRequired)
                    return Unit
                }
                // The full loading flag is set, isRefreshing is cleared and any earlier error is
                // removed before the profile request.
                uiState.update { it.copy(isLoading = true, isRefreshing = false, errorMessage = null) }
                try {
                    val profile = model.repository.getProfile()
                    uiState.update { it.copy(profile = profile, isLoading = false, errorMessage = null) }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    uiState.update { it.copy(isLoading = false, errorMessage = model.errorMessageOf(e)) }
                }
                return Unit
            }
            22 -> {
                val model = receiver as ReaderDisplaySettingsViewModel
                model.settingsRepository.settings.collect(ViewModelCollector(model, 14))
                return Unit
            }
            23 -> {
                // Returns the first value of the held flow, suspending until one arrives; if the
                // flow completes empty, first throws NoSuchElementException.
                return (receiver as FlowHolder).flow.first()
            }
            24 -> {
                val model = receiver as SecurityViewModel
                val uiState = model.uiState
                val token = model.tokenStore.getToken()
                // With no token, loading is switched off and the login-required event is emitted
                // without a request.
                if (token.isBlank()) {
                    uiState.update { it.copy(isLoading = false, errorMessage = null) }
                    model.events.emit(SecurityLoginRequired)
                    return Unit
                }
                uiState.update { it.copy(isLoading = true, errorMessage = null) }
                try {
                    val info = model.accountRepository.getSecurityInfo()
                    // This positional copy fills the state's first three properties with the info,
                    // false and null.
                    uiState.update { it.copy(info, false, null) }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    uiState.update {
                        val message = when (e) {
                            is AccountApiException -> e.displayMessage
                            is IOException -> "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                            else -> e.message?.takeIf { text -> !text.isBlank() }
                                ?: "\u8d26\u53f7\u5b89\u5168\u4fe1\u606f\u52a0\u8f7d\u5931\u8d25"
                        }
                        it.copy(isLoading = false, errorMessage = message)
                    }
                }
                return Unit
            }
            else -> {
                val model = receiver as StartupNoticeViewModel
                val uiState = model.uiState
                try {
                    // withTimeout cancels TimedAction if it runs longer than 12000 ms and throws
                    // TimeoutCancellationException. That type is a subtype of
                    // CancellationException, so it must be caught before the general
                    // CancellationException branch or the timeout would be rethrown.
                    withTimeout(12000L, TimedAction(model, null, 7))
                } catch (e: TimeoutCancellationException) {
                    // a timeout is ignored
                } catch (e: CancellationException) {
                    // Any other cancellation is rethrown, and the finally block still clears the
                    // loading flag on the way out.
                    throw e
                } catch (e: Exception) {
                    // other failures are ignored
                } finally {
                    // the loading flag is cleared on every exit
                    uiState.update { it.copy(isLoading = false) }
                }
                return Unit
            }
        }
    }
}
