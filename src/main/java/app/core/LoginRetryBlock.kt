/*
 * Runs one screen's suspended job, picked by an integer kind that the constructors set: next-page
 * loads for five list screens, a reading-time report for the reader, a feedback submission, and a
 * login or registration. Every constructor packs its inputs into the same six fields, and invoke
 * casts them back according to kind. A kind whose fields hold other types fails with a
 * ClassCastException when it runs. The paging loads share one pattern: take a token from the view
 * model's loadMoreTracker, set isLoadingMore, fetch page + 1, then apply the result or the error
 * only if finish accepts the token.
 */
package app.core

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import com.sybevel.compose.ui.screens.auth.LoginViewModel
import com.sybevel.compose.ui.screens.comment.ComicCommentDetailViewModel
import com.sybevel.compose.ui.screens.comment.CommentListViewModel
import com.sybevel.compose.ui.screens.community.ComicPostsViewModel
import com.sybevel.compose.ui.screens.community.CommunityViewModel
import com.sybevel.compose.ui.screens.community.TopicDetailViewModel
import com.sybevel.compose.ui.screens.help.FeedbackViewModel
import com.sybevel.compose.ui.screens.reader.ComicReaderViewModel
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

/**
 * Coroutine body launched by several screens; [kind] selects which screen's work runs.
 */
class ScreenTask private constructor(
    private val kind: Int,
    private val viewModel: ViewModel,
    private val snapshot: Any?,
    private val argument: Any?,
    private val secondArgument: Any?,
    private val number: Int,
) : suspend (CoroutineScope) -> Unit {

    /** Kinds 0, 1, 3, 4 and 7: load the next page for the given screen state. */
    constructor(kind: Int, viewModel: ViewModel, state: Any?) : this(kind, viewModel, state, null, null, 0)

    /**
     * Kind 2 keeps the session in argument, the chapter in secondArgument and the page in number;
     * snapshot stays null.
     */
    constructor(viewModel: ComicReaderViewModel, session: String, chapter: ChapterInfo, page: Int) :
        this(2, viewModel, null, session, chapter, page)

    /**
     * Kind 5 keeps the feedback type in number, content in argument and contact in secondArgument,
     * in that order, which submitFeedback reads back.
     */
    constructor(state: FeedbackUiState, viewModel: FeedbackViewModel, type: Int, content: String, contact: String) :
        this(5, viewModel, state, content, contact, type)

    /**
     * Kind 6 keeps the captcha in argument; secondArgument and number are not used.
     */
    constructor(state: LoginUiState, viewModel: LoginViewModel, captcha: Captcha) :
        this(6, viewModel, state, captcha, null, 0)

    override suspend fun invoke(scope: CoroutineScope) {
        // Any kind outside 0 to 6 reaches the else branch and is cast to the topic detail types,
        // so kind 7 and any other stray value both end up there.
        when (kind) {
            0 -> loadMoreReplies(viewModel as ComicCommentDetailViewModel, snapshot as ComicCommentDetailUiState)
            1 -> loadMoreComics(viewModel as ComicPostsViewModel, snapshot as ComicPostsUiState)
            2 -> reportReading(
                viewModel as ComicReaderViewModel,
                argument as String,
                secondArgument as ChapterInfo,
                number,
            )
            3 -> loadMoreComments(viewModel as CommentListViewModel, snapshot as CommentListUiState)
            4 -> loadMorePosts(viewModel as CommunityViewModel, snapshot as CommunityUiState)
            5 -> submitFeedback(
                viewModel as FeedbackViewModel,
                snapshot as FeedbackUiState,
                number,
                argument as String,
                secondArgument as String,
            )
            6 -> submitLogin(viewModel as LoginViewModel, snapshot as LoginUiState, argument as Captcha)
            else -> loadMoreTopicPosts(viewModel as TopicDetailViewModel, snapshot as TopicDetailUiState)
        }
    }

    /**
     * The register path returns the form to login mode and emits a message. The login path reads
     * the stored account before the network call, and sets loginSucceeded only after the store
     * swap succeeds. Every outcome, including cancellation, then goes through the finally block.
     */
    private suspend fun submitLogin(model: LoginViewModel, current: LoginUiState, captcha: Captcha) {
        var loginSucceeded = false
        try {
            if (current.mode == AuthMode.Register) {
                model.authRepository.register(current.account, current.password, captcha.id, current.captchaCode)
                model.state.update { it.copy(mode = AuthMode.Login) }
                model.events.emit(LoginMessage("注册成功，请输入新的验证码后登录"))
            } else {
                val cachedAccount = model.sessionStore.loadAccount()
                val result = model.authRepository.login(
                    current.account,
                    current.password,
                    captcha.id,
                    current.captchaCode,
                )
                // A false result is handled as a failed login: it becomes an AuthException that
                // the catch below turns into its message, and loginSucceeded stays false, so a new
                // captcha is fetched.
                if (!model.sessionStore.replaceAccount(cachedAccount, result.account)) {
                    throw AuthException("账号状态已变化，请重新登录")
                }
                loginSucceeded = true
                model.state.update { it.copy(password = "") }
                model.events.emit(LoginSucceeded)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // AuthException shows its own text, IOException gets a network message, and anything
            // else gets a generic one.
            val message = when (e) {
                is AuthException -> e.message
                is IOException -> "网络连接失败，请稍后重试"
                else -> "操作失败，请稍后重试"
            }
            model.events.emit(LoginMessage(message))
        } finally {
            // This runs on success, failure and cancellation alike. Each path ends with the
            // captcha image and code cleared and isSubmitting false.
            model.state.update { it.copy(captchaImage = null, captchaCode = "", isSubmitting = false) }
            // a failed attempt or a fresh registration needs a new captcha
            if (!loginSucceeded && coroutineContext.isActive) {
                // isActive is false once the coroutine is cancelled, so a cancelled submit only
                // clears state and starts no captcha request.
                model.refreshCaptcha()
            }
        }
    }

    /**
     * The images come from the snapshot taken at launch. An empty list uses the plain call, and
     * any other list goes through the file upload call. Cancellation and other failures both reset
     * isSubmitting, but only cancellation is rethrown.
     */
    private suspend fun submitFeedback(
        viewModel: FeedbackViewModel,
        current: FeedbackUiState,
        type: Int,
        content: String,
        contact: String,
    ) {
        val images = current.images
        try {
            val message = if (images.isEmpty()) {
                viewModel.forumApi.submitFeedback(type, content, contact)
            } else {
                viewModel.forumApi.submitFeedbackWithFiles(
                    type,
                    content,
                    contact,
                    images.map { FeedbackFile(it.name, it.path, it.mime) },
                )
            }
            viewModel.state.update {
                it.copy(content = "", contact = "", images = emptyList(), isSubmitting = false)
            }
            viewModel.events.emit(FeedbackMessage(message))
            // If the job is cancelled during this 700 ms pause, FeedbackDone is never emitted,
            // even though the form is already cleared and the message already sent.
            delay(700L)
            viewModel.events.emit(FeedbackDone)
        } catch (e: CancellationException) {
            viewModel.state.update { it.copy(isSubmitting = false) }
            throw e
        } catch (e: Throwable) {
            viewModel.state.update { it.copy(isSubmitting = false) }
            viewModel.events.emit(FeedbackMessage(viewModel.errorText(e)))
        }
    }

    /**
     * nextPage comes from the snapshot, not the live state: a snapshot at page 2 requests page 3
     * with 10 replies per page.
     */
    private suspend fun loadMoreReplies(viewModel: ComicCommentDetailViewModel, current: ComicCommentDetailUiState) {
        val token = viewModel.loadMoreTracker.begin()
        val nextPage = current.page + 1
        viewModel.state.update { it.copy(isLoadingMore = true) }
        try {
            val more = viewModel.repository.loadReplies(viewModel.id, nextPage, 10)
            // the tracker rejects tokens of loads that are no longer current
            if (!viewModel.loadMoreTracker.finish(token)) return
            viewModel.state.update {
                it.copy(
                    replies = it.replies + more.items,
                    totalCount = more.totalCount.coerceAtLeast(it.totalCount),
                    page = nextPage,
                    hasMore = more.hasMore,
                    isLoadingMore = false,
                )
            }
        } catch (e: Throwable) {
            // Cancellation returns without a message and without resetting isLoadingMore.
            if (e is CancellationException) return
            // A failure from a load that is no longer current is dropped like a stale success, so
            // it neither clears the flag nor shows an error.
            if (!viewModel.loadMoreTracker.finish(token)) return
            viewModel.state.update { it.copy(isLoadingMore = false) }
            viewModel.events.emit(
                ComicCommentDetailMessage(viewModel.errorText(e, "下一页加载失败，请稍后重试"))
            )
        }
    }

    /**
     * Asks for 20 comics per page with the view model's query. A null header keeps the one already
     * shown.
     */
    private suspend fun loadMoreComics(viewModel: ComicPostsViewModel, current: ComicPostsUiState) {
        val token = viewModel.loadMoreTracker.begin()
        val nextPage = current.page + 1
        viewModel.state.update { it.copy(isLoadingMore = true) }
        try {
            val more = viewModel.api.fetchComics(viewModel.query, nextPage, 20)
            if (!viewModel.loadMoreTracker.finish(token)) return
            viewModel.state.update {
                it.copy(
                    header = more.header ?: it.header,
                    comics = (it.comics + more.items).distinctBy { comic -> comic.id },
                    page = nextPage,
                    hasMore = more.hasMore,
                    isLoadingMore = false,
                )
            }
        } catch (e: Throwable) {
            if (e is CancellationException) return
            if (!viewModel.loadMoreTracker.finish(token)) return
            viewModel.state.update { it.copy(isLoadingMore = false) }
            viewModel.events.emit(
                ComicPostsMessage(viewModel.errorText(e, "下一页加载失败，请稍后重试"))
            )
        }
    }

    /**
     * runCatching absorbs every failure of the report, and the result is not read, so a failed
     * report changes no state.
     */
    private suspend fun reportReading(viewModel: ComicReaderViewModel, session: String, chapter: ChapterInfo, page: Int) {
        runCatching {
            // Time since startedAt counts only while it is set. A null start adds 0, and a
            // negative delta is raised to 0.
            val base = viewModel.startedAt?.let { (SystemClock.elapsedRealtime() - it).coerceAtLeast(0L) } ?: 0L
            // For example, 30000 ms already counted plus 12500 ms since the start gives 42500 /
            // 1000 = 42 seconds. Any total is then held within 0 to 7200 seconds.
            val seconds = ((viewModel.elapsed + base) / 1000L).coerceIn(0L, 7200L).toInt()
            viewModel.reader.report(session, viewModel.id, chapter.id, page, viewModel.routeSource, seconds)
        }
    }

    /**
     * Passes refresh = false for a next-page load. Unlike the replies load, the totalCount here is
     * taken from the server as is, even when it is smaller.
     */
    private suspend fun loadMoreComments(viewModel: CommentListViewModel, current: CommentListUiState) {
        val token = viewModel.loadMoreTracker.begin()
        val nextPage = current.page + 1
        viewModel.state.update { it.copy(isLoadingMore = true) }
        try {
            val more = viewModel.repository.loadComments(viewModel.id, nextPage, refresh = false)
            if (!viewModel.loadMoreTracker.finish(token)) return
            viewModel.state.update {
                it.copy(
                    comments = it.comments + more.items,
                    totalCount = more.totalCount,
                    page = nextPage,
                    hasMore = more.hasMore,
                    isLoadingMore = false,
                )
            }
        } catch (e: Throwable) {
            if (e is CancellationException) return
            if (!viewModel.loadMoreTracker.finish(token)) return
            viewModel.state.update { it.copy(isLoadingMore = false) }
            viewModel.events.emit(
                CommentListMessage(viewModel.errorText(e, "下一页加载失败，请稍后重试"))
            )
        }
    }

    /**
     * Only the page number goes to fetchPosts. New posts are appended without removing duplicates,
     * unlike the comics load.
     */
    private suspend fun loadMorePosts(viewModel: CommunityViewModel, current: CommunityUiState) {
        val token = viewModel.loadMoreTracker.begin()
        val nextPage = current.page + 1
        viewModel.state.update { it.copy(isLoadingMore = true) }
        try {
            val more = viewModel.api.fetchPosts(nextPage)
            if (!viewModel.loadMoreTracker.finish(token)) return
            viewModel.state.update {
                it.copy(
                    posts = it.posts + more.items,
                    page = nextPage,
                    hasMore = more.hasMore,
                    isLoadingMore = false,
                )
            }
        } catch (e: Throwable) {
            if (e is CancellationException) return
            if (!viewModel.loadMoreTracker.finish(token)) return
            viewModel.state.update { it.copy(isLoadingMore = false) }
            viewModel.events.emit(
                CommunityMessage(viewModel.errorText(e, "下一页加载失败，请稍后重试"))
            )
        }
    }

    /**
     * The sort comes from the snapshot, so the requested page uses the same order as the
     * snapshot's pages. A load started before a sort change is kept out only if the tracker
     * refuses its token.
     */
    private suspend fun loadMoreTopicPosts(viewModel: TopicDetailViewModel, current: TopicDetailUiState) {
        val token = viewModel.loadMoreTracker.begin()
        val nextPage = current.page + 1
        viewModel.state.update { it.copy(isLoadingMore = true) }
        try {
            val more = viewModel.api.fetchPostList(nextPage, viewModel.id, current.sort)
            if (!viewModel.loadMoreTracker.finish(token)) return
            viewModel.state.update {
                it.copy(
                    posts = it.posts + more.items,
                    page = nextPage,
                    hasMore = more.hasMore,
                    isLoadingMore = false,
                )
            }
        } catch (e: Throwable) {
            if (e is CancellationException) return
            if (!viewModel.loadMoreTracker.finish(token)) return
            viewModel.state.update { it.copy(isLoadingMore = false) }
            viewModel.events.emit(
                TopicDetailMessage(viewModel.errorText(e, "下一页加载失败，请稍后重试"))
            )
        }
    }
}
