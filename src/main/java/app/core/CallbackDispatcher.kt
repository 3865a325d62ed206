/*
 * Forwards UI callbacks to a view model or to the moderation row parser: the integer `kind` chosen
 * at construction picks one branch of `invoke`, and that branch casts both `receiver` and the
 * incoming `param` to the types it expects. Kinds 0 through 26 act on reader, display-settings,
 * search or comment view models, mostly by updating a state flow or launching work in
 * `viewModelScope`, and return `Unit`. Kind 27 and every other kind run synchronous JSON parsing
 * and return what it produces. A receiver or parameter of the wrong type fails the `as` cast with
 * a `ClassCastException`.
 */
package app.core

import androidx.lifecycle.viewModelScope

import com.sybevel.compose.ui.screens.comic.ComicSearchResultViewModel
import com.sybevel.compose.ui.screens.comic.ComicSearchViewModel
import com.sybevel.compose.ui.screens.comment.CommentListViewModel
import com.sybevel.compose.ui.screens.community.CommentDetailViewModel
import com.sybevel.compose.ui.screens.reader.ComicReaderViewModel
import com.sybevel.compose.ui.screens.reader.ReaderDisplaySettingsViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

/**
 * Bound function references to the reader, search and comment view models and to the
 * moderation row parser. `kind` selects the target, `receiver` is the bound instance.
 */
class CallbackDispatcher(private val kind: Int, private val receiver: Any) : (Any?) -> Any? {

    /**
     * Binds `ModerationRows` as the receiver, which suits kind 27 and kinds outside 0 to 27,
     * because only those branches cast `receiver` to `ModerationRows`.
     */
    constructor(kind: Int) : this(kind, ModerationRows)

    /**
     * Dispatches on `kind` alone, so one instance always performs the same action, and only
     * `param` varies from call to call.
     */
    override fun invoke(param: Any?): Any? {
        when (kind) {
            0 -> {
                val filter = param as ChapterFilter
                val vm = receiver as ComicReaderViewModel
                val current = vm.state.value
                // The sort is requested only when it would change something: picking the filter
                // already in effect, or picking any filter while a load is running, is ignored.
                if (current.sort != filter && !current.isLoading) {
                    vm.viewModelScope.launch { vm.changeSort(filter) }
                }
                return Unit
            }
            1 -> {
                val chapter = param as ChapterInfo2
                (receiver as ComicReaderViewModel).run {
                    when {
                        // The blank-id check comes before the support check, so a chapter with no
                        // id always gets the first message, whatever `isUnsupported` would return.
                        chapter.id.isBlank() -> showError("章节信息不完整，暂时不能阅读")
                        chapter.isUnsupported() -> showError("该章节当前暂不支持阅读，请选择其他章节")
                        else -> {
                            // Pending work is cleared and the position reset before `navigate`, so
                            // the manual selection does not start from the previous chapter's
                            // state.
                            clearPending()
                            resetPosition()
                            navigate(
                                entry = EntryBoundary.DIRECTORY_CHAPTER,
                                reason = ChapterNavigationReason.ManualSelection(chapter.id)
                            )
                        }
                    }
                }
                return Unit
            }
            2 -> {
                val page = (param as Number).toInt()
                val vm = receiver as ComicReaderViewModel
                val current = vm.state.value
                val count = current.pageCount()
                // Rejects a page outside `[0, count)`, and does nothing when there are no pages:
                // with count 5, pages 0 to 4 pass, while 5 and -1 return without touching state.
                if (count <= 0 || page !in 0 until count) return Unit
                // The current page is written before `chapterLink` is checked, so the index moves
                // even when there is no link to load from.
                vm.state.update { it.copy(currentPage = page) }
                current.chapterLink?.let { target ->
                    vm.viewModelScope.launch { vm.loadPage(target, page) }
                    // Progress is saved for any page from 1 up, and for page 0 only when one page
                    // is at least a fifth of the chapter: count 5 gives 1/5 = 0.2 and saves, while
                    // count 10 gives 0.1 and does not.
                    if ((page >= 1 || (count > 0 && (page + 1).toFloat() / count >= 0.2f))) vm.saveProgress(page, dirty = false)
                }
                return Unit
            }
            3 -> {
                val snapshot = param as ChapterSnapshot
                (receiver as ComicReaderViewModel).run {
                    // Only the first load of this snapshot goes on; it is marked visible under the same lock.
                    val isFirstLoad = synchronized(pageTracker.lock) {
                        // The tracker must accept the move to `Loading` for this snapshot and show
                        // no retries. Only then is the state flipped to `Visible` with
                        // `startedAtMs` reset, inside the same lock, so a second call for the same
                        // snapshot finds it already taken.
                        if (pageTracker.compareAndSetState(snapshot, ChapterLoadStatus.Loading) &&
                            pageTracker.loadState.retries == 0
                        ) {
                            pageTracker.loadState = pageTracker.loadState.copy(
                                status = ChapterLoadStatus.Visible,
                                startedAtMs = 0L
                            )
                            true
                        } else {
                            false
                        }
                    }
                    if (!isFirstLoad) return Unit
                    // Any earlier pending or delayed load is cancelled first, so at most one
                    // delayed load started here remains in `job`.
                    cancelPendingLoad()
                    job?.cancel()
                    // The delay is read in a fresh lock section, after the first one has been
                    // released, so it reflects the tracker state at this moment. Zero loads at
                    // once, and any other value waits that many milliseconds in `viewModelScope`.
                    val delayMs = synchronized(pageTracker.lock) { pageTracker.loadState }.delayMs
                    if (delayMs == 0L) {
                        loadNow(snapshot)
                    } else {
                        job = viewModelScope.launch { delay(delayMs); loadNow(snapshot) }
                    }
                }
                return Unit
            }
            4 -> {
                val snapshot = param as ChapterSnapshot
                (receiver as ComicReaderViewModel).closeSnapshot(snapshot, ChapterEndReason.USER_CLOSED)
                return Unit
            }
            5 -> {
                val snapshot = param as ChapterSnapshot
                (receiver as ComicReaderViewModel).run {
                    // Copies the load state under the lock, then checks it outside the lock.
                    val path = synchronized(pageTracker.lock) { pageTracker.loadState }
                    val status = path.status
                    // Closes with the page-disposed reason only when the tracker still refers to
                    // this same snapshot and its status is `BoundaryReached`, `Evaluating` or
                    // `Loading`. A visible chapter, or a snapshot the tracker has moved past, is
                    // left open.
                    if (path.snapshot == snapshot && status != ChapterLoadStatus.Visible && status in setOf(ChapterLoadStatus.BoundaryReached, ChapterLoadStatus.Evaluating, ChapterLoadStatus.Loading)) closeSnapshot(snapshot, ChapterEndReason.PAGE_DISPOSED)
                }
                return Unit
            }
            6 -> {
                val enabled = param as Boolean
                (receiver as ReaderDisplaySettingsViewModel).setFlag(enabled)
                return Unit
            }
            7 -> {
                val scale = (param as Number).toFloat()
                (receiver as ReaderDisplaySettingsViewModel).setScale(scale)
                return Unit
            }
            8 -> {
                val filter = param as ColorFilterSetting
                (receiver as ReaderDisplaySettingsViewModel).setColorFilter(filter)
                return Unit
            }
            9 -> {
                val o = param as ReaderOrientation
                (receiver as ReaderDisplaySettingsViewModel).setOrientation(o)
                return Unit
            }
            10 -> {
                val page = (param as Number).toInt()
                val vm = receiver as TimestampedState
                // The counter is bumped and then read back, so every call emits a `PageInfo` with
                // a new counter value. Reporting the same page twice therefore still produces two
                // different values, for example (1, 3) and then (2, 3) for page 3.
                vm.counter.setLongValue((vm.counter.getLongValue() + 1L))
                vm.state.value = PageInfo(vm.counter.getLongValue(), page)
                return Unit
            }
            11 -> {
                val keyword = param as String
                (receiver as ComicSearchResultViewModel).uiState.update { it.copy(keyword = keyword) }
                return Unit
            }
            12 -> {
                val category = param as CategoryRef
                (receiver as ComicSearchResultViewModel).run {
                    when {
                        // A blank category id shows a message and opens nothing. Any other id
                        // launches `openComic` in the view model's scope.
                        category.id.isBlank() -> showMessage("漫画信息不完整，暂时不能打开")
                        else -> {
                            viewModelScope.launch { openComic(category) }
                        }
                    }
                }
                return Unit
            }
            13 -> {
                val keyword = param as String
                (receiver as ComicSearchViewModel).uiState.update { it.copy(keyword = keyword) }
                return Unit
            }
            14 -> {
                val keyword = param as String
                (receiver as ComicSearchViewModel).submitSearch(keyword)
                return Unit
            }
            15 -> {
                val rootCommentId = param as String
                (receiver as CommentDetailViewModel).run {
                    when {
                        // A blank root id is ignored. Otherwise the replies are loaded fresh
                        // (`append = false`) rather than added to the existing list.
                        rootCommentId.isNotBlank() -> loadReplies(rootCommentId, append = false)
                        else -> Unit
                    }
                }
                return Unit
            }
            16 -> {
                val reply = param as CommunityThreadReply
                (receiver as CommentDetailViewModel).run {
                    // The like is sent with the reply's `reportSid` and its root comment id,
                    // inside a coroutine, so the callback returns before the request completes.
                    viewModelScope.launch { likeReply(reply.reportSid, reply.rootCommentId) }
                }
                return Unit
            }
            17 -> {
                val rootCommentId = param as String
                (receiver as CommentDetailViewModel).run {
                    when {
                        // Same blank-id guard as kind 15, with `false` as the second argument to
                        // `expandReplies`.
                        rootCommentId.isNotBlank() -> expandReplies(rootCommentId, false)
                        else -> Unit
                    }
                }
                return Unit
            }
            18 -> {
                val userId = param as String
                (receiver as CommentDetailViewModel).run {
                    viewModelScope.launch { toggleFollow(userId) }
                }
                return Unit
            }
            19 -> {
                val item = param as CommunityThreadReply
                (receiver as CommentDetailViewModel).run {
                    // A reply without an author id cannot become a reply target. An author with a
                    // blank name falls back to a fixed display name, and the target is keyed by
                    // the reply's root comment id.
                    if (item.authorUserId.isBlank()) showMessage("回复信息不完整，暂时无法回复")
                    else state.update { it.copy(replyTarget = CommentAuthor(commentId = item.rootCommentId, userId = item.authorUserId, name = item.authorName.ifBlank { "社区用户" }, false)) }
                }
                return Unit
            }
            20 -> {
                val draft = param as String
                (receiver as CommentDetailViewModel).run {
                    // The stored draft is capped at 200 characters, and the notice is set only
                    // when input was cut: a 250-character draft keeps 200 and sets the notice,
                    // while exactly 200 keeps all of them and clears it.
                    state.update { current -> current.copy(draft = draft.take(200), notice = if (draft.length > 200) "回复最多 200 字，已自动截断" else null) }
                }
                return Unit
            }
            21 -> {
                val comment = param as CommentItem2
                (receiver as CommentListViewModel).run {
                    viewModelScope.launch { toggleLike(comment) }
                }
                return Unit
            }
            22 -> {
                val commentId = param as String
                (receiver as CommentListViewModel).run {
                    // Likes only a non-blank id that is not already in `likedIds`, so repeating
                    // the call for the same id sends nothing more once that set holds it.
                    if (commentId.isNotBlank() && commentId !in state.value.likedIds) viewModelScope.launch { like(commentId) }
                }
                return Unit
            }
            23 -> {
                val commentId = param as String
                (receiver as CommentListViewModel).run {
                    // Same guard shape as kind 22, but membership is checked against `deletedIds`
                    // before `dislike` is launched.
                    if (commentId.isNotBlank() && commentId !in state.value.deletedIds) viewModelScope.launch { dislike(commentId) }
                }
                return Unit
            }
            24 -> {
                val threadItem = param as CommentItem2
                (receiver as CommentListViewModel).run {
                    viewModelScope.launch { toggleFollowAuthor(threadItem) }
                }
                return Unit
            }
            25 -> {
                val value = param as String
                (receiver as CommentListViewModel).run {
                    // Applies the same 200-character cap and truncation notice as kind 20, here
                    // for the comment list draft.
                    state.update { current -> current.copy(draft = value.take(200), notice = if (value.length > 200) "评论最多 200 字，已自动截断" else null) }
                }
                return Unit
            }
            26 -> {
                val comment = param as CommentItem2
                (receiver as CommentListViewModel).run {
                    // Launches `toggleLike` exactly as kind 21 does, on a `CommentListViewModel`.
                    viewModelScope.launch { toggleLike(comment) }
                }
                return Unit
            }
            27 -> {
                val element = param as JsonElement
                return (receiver as ModerationRows).run {
                    // Parses one audit row in a fixed order, and the first failed check throws.
                    // `require` and `requireNotNull` throw `IllegalArgumentException`, so a row is
                    // either fully built or rejected; nothing is returned in part.
                    val obj = requireObject(element, auditFields)
                    val source = requireString(obj, "audit_source")
                    // Only the two listed source values are accepted. The source is also passed to
                    // `snapshotObject`, so it decides how `before` and `after` are read.
                    require(source in setOf("content_v2", "legacy_v1"))
                    // An unknown permission key makes `fromKey` yield null, and `requireNotNull`
                    // turns that into a failure. A known key must also be auditable.
                    val permission = requireNotNull(AdminPermission.fromKey(requireString(obj, "permission_key")))
                    require(permission.isAuditable)
                    val targetType = requireString(obj, "object_type")
                    require(targetType in objectTypes)
                    val id = requireId(obj, "audit_id")
                    val actorId = requireId(obj, "admin_id")
                    val requestId = requireString(obj, "request_id")
                    val targetId = requireInt(obj, "object_id")
                    // A missing `before` or `after` key reads as null from the JSON object and
                    // fails here, before `reason` or `createdAt` are read.
                    val before = snapshotObject(source, requireNotNull(obj["before"]))
                    val after = snapshotObject(source, requireNotNull(obj["after"]))
                    val reason = requireString(obj, "reason")
                    val createdAt = parseCreatedAt(obj)
                    AuditRecord(
                        id = id,
                        source = source,
                        actorId = actorId,
                        requestId = requestId,
                        action = permission,
                        targetType = targetType,
                        targetId = targetId,
                        before = before,
                        after = after,
                        reason = reason,
                        createdAt = createdAt,
                    )
                }
            }
            28 -> {
                val element = param as JsonElement
                // Hands the element to `content` and returns its result unchanged.
                return (receiver as ModerationRows).content(element)
            }
            else -> {
                val element = param as JsonElement
                // Any kind not matched above falls through to the same `content` call as kind 28.
                return (receiver as ModerationRows).content(element)
            }
        }
    }
}
