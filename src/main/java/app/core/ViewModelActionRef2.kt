/*
 * Turns one integer into one of many single-argument view model actions, so a single
 * function-object type can stand in for many bound callbacks. Each instance fixes a receiver and a
 * kind; invoke casts the receiver and its one argument to the types that kind expects, then calls
 * a method or rewrites that view model's state. It extends FunctionReferenceImpl with arity 1, so
 * each constructor also supplies the owner class, name and JVM signature the reference reports,
 * which the companion derives from kind in one constructor. The file-level suppression lets it use
 * the internal runtime classes it imports.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import app.core.CommunityPost
import com.sybevel.compose.data.repository.CommunityPostOrder
import com.sybevel.compose.data.repository.CommunityTopic
import com.sybevel.compose.ui.screens.community.CommunityFeedViewModel
import com.sybevel.compose.ui.screens.community.CommunityReportViewModel
import com.sybevel.compose.ui.screens.community.CommunityViewModel
import com.sybevel.compose.ui.screens.community.CreatePostViewModel
import com.sybevel.compose.ui.screens.community.identity.CommunityTitleViewModel
import com.sybevel.compose.ui.screens.download.DownloadCacheViewModel
import com.sybevel.compose.ui.screens.download.DownloadSelectViewModel
import com.sybevel.compose.ui.screens.help.FeedbackRecordViewModel
import com.sybevel.compose.ui.screens.help.FeedbackViewModel
import java.security.SecureRandom
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendFunction
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonElement

/**
 * SuspendFunction lets the object also be used where a suspend function is expected; kind 2
 * receives its Continuation as the single argument.
 */
class ViewModelActionRef2 : FunctionReferenceImpl, Function1<Any?, Any?>, SuspendFunction {
    /**
     * Fixed at construction and read only by invoke; any value not matched there, negatives
     * included, falls through to the FeedbackViewModel subject branch.
     */
    @JvmField
    val kind: Int

    /**
     * Binds the CommunityAdminReportParser object with metadata for its report method; kind is set
     * separately from that metadata.
     */
    constructor(value: Int) : super(
        1,
        CommunityAdminReportParser,
        CommunityAdminReportParser::class.java,
        "report",
        "report(Lkotlinx/serialization/json/JsonElement;)Lcom/sybevel/compose/data/repository/CommunityAdminReport;",
        0
    ) {
        kind = value
    }

    /**
     * Passes every metadata value through unchanged, so the caller must keep kind consistent with
     * receiver and signature.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        value: Int,
    ) : super(arity, receiver, owner, name, signature, flags) {
        kind = value
    }

    /**
     * Metadata comes from kind, for example kind 11 gives owner CommunityFeedViewModel, name
     * selectOrder and its descriptor.
     */
    constructor(receiver: Any?, value: Int) : super(1, receiver, ownerOf(value), nameOf(value), signatureOf(value), 0) {
        kind = value
    }

    /**
     * A receiver or argument of the wrong type for the kind throws ClassCastException; kinds 0 and
     * 1 return the parsed report, others return what the called method or update returns.
     */
    override fun invoke(param: Any?): Any? = when (kind) {
        0 -> (receiver as CommunityAdminReportParser).report(param as JsonElement)
        1 -> (receiver as CommunityAdminReportParser).report(param as JsonElement)
        2 -> {
            val target = receiver as SessionStore
            // The continuation is passed straight through, so the result is whatever clearSession
            // returns.
            target.clearSession(param as Continuation<Unit>)
        }
        3 -> {
            val target = receiver as CommunityFeedViewModel
            target.selectOrder(param as CommunityPostOrder)
        }
        4 -> {
            val target = receiver as CommunityFeedViewModel
            // Passes the post id, a message and the postDetail route reference; how they are used
            // is decided inside launchSafely.
            target.launchSafely(
                (param as CommunityPost).id,
                "帖子信息不完整",
                CommunityRoutes::postDetail
            )
        }
        5 -> {
            val target = receiver as CommunityFeedViewModel
            target.onUserClick(param as String)
        }
        6 -> {
            val target = receiver as CommunityFeedViewModel
            target.onPostMoreClick(param as String)
        }
        7 -> {
            val target = receiver as CommunityFeedViewModel
            target.onPostLikeClick(param as String)
        }
        8 -> {
            val target = receiver as CommunityFeedViewModel
            target.onPostMoreClick(param as String)
        }
        9 -> {
            val target = receiver as CommunityFeedViewModel
            target.onPostLikeClick(param as String)
        }
        10 -> {
            val target = receiver as CommunityViewModel
            target.onTopicClick(param as CommunityTopic)
        }
        11 -> {
            val target = receiver as CommunityFeedViewModel
            target.selectOrder(param as CommunityPostOrder)
        }
        12 -> {
            val target = receiver as CommunityFeedViewModel
            target.launchSafely(
                (param as CommunityPost).id,
                "帖子信息不完整",
                CommunityRoutes::postDetail
            )
        }
        13 -> {
            val target = receiver as CommunityFeedViewModel
            target.onUserClick(param as String)
        }
        14 -> {
            val target = receiver as CommunityReportViewModel
            // update retries the lambda until its compare-and-set succeeds, so the lambda may run
            // more than once and must stay pure.
            target.state.update { it.copy(typeName = param as String) }
        }
        15 -> {
            val target = receiver as CommunityReportViewModel
            // A 250-character input keeps 200 and sets the message; a 150-character input sets
            // errorMessage to null, clearing any earlier warning.
            target.state.update {
                it.copy(
                    description = (param as String).take(200),
                    errorMessage = "举报说明最多 200 字，已自动截断".takeIf { param.length > 200 }
                )
            }
        }
        16 -> {
            val target = receiver as CommunityReportViewModel
            // Capped at 20 characters with no message, unlike the description.
            target.state.update { it.copy(note = (param as String).take(20)) }
        }
        17 -> {
            val target = receiver as CommunityTitleViewModel
            val value = param as String
            // Reads one snapshot of state and writes a copy of it later, so the cast to
            // ValidityState must hold.
            val current = target.state.value as ValidityState
            val identity = current.identity
            // Acts only when identity is loaded, nothing is saving, checking or failed, and the
            // value differs from the current title; it must then be empty or match a record that
            // is stale at the clock's time, otherwise the call does nothing.
            if (
                identity != null &&
                !current.saving &&
                !current.checking &&
                current.error == null &&
                value != identity.info.titleId &&
                (
                    value.isEmpty() ||
                        identity.records.any { record ->
                            record.titleId == value && record.isStale(target.clock())
                        }
                    )
            ) {
                // Random hex nonce attached to the title change request.
                val nonce = ByteArray(32).also(SecureRandom()::nextBytes).joinToString("") {
                    ((it.toInt() shr 4) and 15).toString(16) + (it.toInt() and 15).toString(16)
                }
                // Each random byte becomes its high and low nibble in lowercase hex, so byte -1
                // gives "ff" and the nonce is 64 characters.
                target.state.value = current.copy(
                    draft = TitleIdentityDraft(
                        selectedTitleId = value,
                        currentTitle = identity.info.displayTitle,
                        nonce = nonce
                    )
                )
                // reload runs only after the draft is stored in state.
                target.reload()
            }
            // Makes the branch yield Unit whether or not the guard passed.
            Unit
        }
        18 -> {
            val target = receiver as CreatePostViewModel
            // Same rule as the report description, with a 600-character limit.
            target.state.update {
                it.copy(
                    text = (param as String).take(600),
                    errorMessage = "帖子正文最多 600 字，已自动截断".takeIf { param.length > 600 }
                )
            }
        }
        19 -> {
            val target = receiver as CreatePostViewModel
            when {
                // While sending, images cannot be removed; otherwise every image whose id equals
                // the argument is dropped, and an unknown id leaves the list unchanged.
                target.state.value.sending -> target.showError("正在发布，请稍后再删除图片")
                else -> target.state.update {
                    it.copy(images = it.images.filterNot { image -> image.id == param })
                }
            }
        }
        20 -> {
            val target = receiver as CreatePostViewModel
            // Unlike images, comics are removed even while sending.
            target.state.update { it.copy(comics = it.comics.filterNot { comic -> comic.id == param }) }
        }
        21 -> {
            val target = receiver as DownloadCacheViewModel
            val entry = param as CacheEntry
            // Picks the first chapter in list order with status "success" and a non-blank file
            // path; if none qualifies, a message is shown instead.
            val firstReadable = entry.chapters.firstOrNull {
                it.status == "success" && it.filePath.isNotBlank()
            }
            if (firstReadable == null) target.showMessage("这本漫画还没有下载完成的章节")
            else target.openChapter(firstReadable)
        }
        22 -> (receiver as DownloadCacheViewModel).openChapter(param as ChapterRowItem)
        23 -> (receiver as DownloadCacheViewModel).downloadChapter(param as ChapterRowItem)
        24 -> (receiver as DownloadCacheViewModel).downloadWholeEntry(param as CacheEntry)
        25 -> {
            val target = receiver as DownloadSelectViewModel
            val chapter = param as ChapterInfo
            // Nothing happens when canSelect is false; the checks run in order, so a locked
            // chapter reports locked even if also cached.
            if (target.canSelect()) when {
                chapter.isLocked() -> target.showMessage("该章节暂时无法下载")
                chapter.isCached() -> target.showMessage("该章节已缓存")
                chapter.isDownloading() -> target.showMessage("该章节正在下载")
                chapter.id.isBlank() -> target.showMessage("章节信息不完整，暂时不能下载")
                else -> target.state.update { current ->
                    current.copy(
                        selectedIds = current.selectedIds.toMutableSet().apply {
                            // Toggles membership on a fresh copy: add returns false when the id is
                            // present, so it is removed, turning {a} into {} and {} into {a}.
                            if (!add(chapter.id)) remove(chapter.id)
                        }
                    )
                }
            }
            // Keeps the branch result Unit for every path.
            Unit
        }
        26 -> {
            val target = receiver as FeedbackRecordViewModel
            target.retry(param as FeedbackRecordItem)
        }
        27 -> {
            val target = receiver as FeedbackViewModel
            // toInt truncates a fractional number, so 2.7 stores category 2.
            target.state.update { it.copy(category = (param as Number).toInt()) }
        }
        28 -> {
            val target = receiver as FeedbackViewModel
            // Content is capped at 200 characters without a message.
            target.state.update { it.copy(content = (param as String).take(200)) }
        }
        else -> {
            // Reached by kind 29 and by any other unmatched kind.
            val target = receiver as FeedbackViewModel
            target.state.update { it.copy(subject = (param as String).take(20)) }
        }
    }

    // Reference metadata for the bound view model callbacks, chosen by kind.
    private companion object {
        /**
         * Only kind 10 reports CommunityViewModel as owner; every other kind reports
         * CommunityFeedViewModel.
         */
        fun ownerOf(kind: Int): Class<*> =
            if (kind == 10) CommunityViewModel::class.java else CommunityFeedViewModel::class.java

        /**
         * Kinds below 9 or above 13 all report onPostMoreClick.
         */
        fun nameOf(kind: Int): String = when (kind) {
            9 -> "onPostLikeClick"
            10 -> "onTopicClick"
            11 -> "selectOrder"
            12 -> "onPostClick"
            13 -> "onUserClick"
            else -> "onPostMoreClick"
        }

        /**
         * Descriptors pair with nameOf kind by kind, giving each method's parameter type and void
         * return.
         */
        fun signatureOf(kind: Int): String = when (kind) {
            9 -> "onPostLikeClick(Ljava/lang/String;)V"
            10 -> "onTopicClick(Lcom/sybevel/compose/data/repository/CommunityTopic;)V"
            11 -> "selectOrder(Lcom/sybevel/compose/data/repository/CommunityPostOrder;)V"
            12 -> "onPostClick(Lcom/sybevel/compose/data/repository/CommunityPost;)V"
            13 -> "onUserClick(Ljava/lang/String;)V"
            else -> "onPostMoreClick(Ljava/lang/String;)V"
        }
    }
}
