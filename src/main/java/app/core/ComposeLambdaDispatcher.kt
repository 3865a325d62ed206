/*
 * Implements one three-argument function object whose invoke runs one of 29 numbered composable
 * bodies, chosen by the id fixed at construction, with captured supplying the value that body
 * reads. Each call gets a layout scope, the active Composer and an integer flag mask as untyped
 * arguments, which the chosen branch casts to the types it expects. The branch then decides from
 * the mask and the composer whether to render or skip its group, and wraps any rendering in an
 * optional trace section. Bodies either emit Text, Icon or Surface chips directly or pass fields
 * of captured to screen-level composables with a flag value of 0. Ids 0 to 28 each have their own
 * branch, and every other id runs the last branch.
 */
package app.core

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import kotlin.collections.take

/**
 * Composable lambda bodies selected by [id]; [captured] holds the value the chosen body reads.
 */
class ComposeLambdaDispatcher(@JvmField val captured: Any?, @JvmField val id: Int) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Callers must pass the scope type the chosen branch expects as p1, a Composer as p2 and a
     * Number as p3. Every branch casts all three before emitting anything, so a mismatched
     * argument throws ClassCastException. p1 is only checked by its cast and is never read
     * afterwards. Every branch returns Unit, so the Any? result carries no data.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Both id and captured are vals, so one instance always runs the same body over the same
        // captured object. Only that object's own state and the call arguments can change what is
        // shown.
        when (id) {
            0 -> {
                p1 as FlowRowScope
                p2 as Composer
                // Narrowing through Number accepts any boxed numeric type and truncates it to Int.
                // A null p3 fails the cast.
                val bits = (p3 as Number).toInt()
                // Renders unless the masked flags equal exactly 0x10 and the composer reports that
                // it may skip. For example, bits 0x10 with skipping true takes the skipToGroupEnd
                // path, which runs neither the body nor its trace section. Bits 0x11 mask to 0x11
                // and bits 0 mask to 0, so both render even while skipping is true. Every branch
                // below repeats this same test.
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    // Opens a trace section only while tracing is active, and the matching
                    // traceEventEnd after the body closes it. The key and label are constants that
                    // are passed through unchanged.
                    if (isTraceInProgress()) traceEventStart(675283551, bits, -1, "com.sybevel.compose.ui.screens.comic.FilterSection.<anonymous>.<anonymous> (ComicCategoryScreen.kt:553)")
                    // The cast checks only that captured is a Function2, because its parameter and
                    // return types are erased. A lambda with other parameter types therefore fails
                    // only when it is invoked, not here.
                    @Suppress("UNCHECKED_CAST")
                    val fn = captured as Function2<Composer, Int, Unit>
                    // Passes 0 as the flag argument. Under the test used throughout this class, a
                    // mask of 0 never takes the skip path.
                    fn(p2, 0)
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            1 -> {
                p1 as FlowRowScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(288621612, bits, -1, "com.sybevel.compose.ui.screens.comic.CustomComicCard.<anonymous>.<anonymous>.<anonymous> (ComicCustomScreen.kt:387)")
                    // take(2) caps the chips at two without ever throwing. A list of five tags
                    // yields the first two, a list of one yields one chip, and an empty list emits
                    // nothing.
                    for (tag in ((captured as TagHolder).tags).take(2)) {
                        // Each Surface gets a new TagChipContent built from a single tag as its
                        // content. Shape, container color and content color are the same for every
                        // chip in this row.
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant,
                            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                            content = TagChipContent(
                                tag
                            )
                        )
                    }
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            2 -> {
                p1 as LazyGridItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-232691506, bits, -1, "com.sybevel.compose.ui.screens.comic.CustomComicGrid.<anonymous>.<anonymous>.<anonymous> (ComicCustomScreen.kt:215)")
                    // The state is read only after the skip test, so a skipped call never touches
                    // captured.
                    val state = captured as ComicCustomUiState
                    // Passes the title and the item count rather than the list, so an empty items
                    // list sends 0. The composer goes second, between the title and the count, and
                    // the flag 0 comes last.
                    ComicCustomScreenKt.summaryHeader(
                        state.title,
                        p2,
                        state.items.size,
                        0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            3 -> {
                p1 as RowScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-1761967900, bits, -1, "com.sybevel.compose.ui.screens.comic.ScoreDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ComicDetailScreen.kt:906)")
                    // Only submitted is read from the detail: true selects the first fixed label
                    // and false selects the second.
                    val detail = captured as ComicDetailInfo
                    Text(
                        if (detail.submitted) "关闭" else "取消",
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            4 -> {
                p1 as FlowRowScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-1780491318, bits, -1, "com.sybevel.compose.ui.screens.comic.MoreComicInfo.<anonymous>.<anonymous> (ComicMoreScreen.kt:532)")
                    // Same chip pattern as branch 1, but the cap is three tags and the content
                    // comes from TagChipContent2. For example, a list of two tags shows both.
                    val items = (captured as ComicDetail).tags.take(3)
                    for (tag in items) {
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant,
                            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                            content = TagChipContent2(
                                tag
                            )
                        )
                    }
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            5 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                // captured is cast before the skip test, so a wrong captured type throws on every
                // invocation, including calls the composer would skip. Branch 20 does the same.
                val state = captured as CommentPageState
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-1534729859, bits, -1, "com.sybevel.compose.ui.screens.comic.MoreComicList.<anonymous>.<anonymous>.<anonymous> (ComicMoreScreen.kt:264)")
                    // The arguments run as type, entry count, composer, then flags, so the
                    // composer is third here, unlike in branch 2. An empty entries list passes a
                    // count of 0.
                    ComicMoreScreenKt.moreSummaryHeader(
                        state.type,
                        state.entries.size,
                        p2,
                        0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            6 -> {
                p1 as FlowRowScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-642398830, bits, -1, "com.sybevel.compose.ui.screens.comic.RankComicCard.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ComicRankScreen.kt:572)")
                    // Caps the chips at three, built with RankTagChipContent. Fewer tags simply
                    // yield fewer chips.
                    for (tag in ((captured as ComicRankComic).tags).take(3)) {
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant,
                            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                            content = RankTagChipContent(
                                tag
                            )
                        )
                    }
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            7 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-616538889, bits, -1, "com.sybevel.compose.ui.screens.comic.RankList.<anonymous>.<anonymous>.<anonymous> (ComicRankScreen.kt:352)")
                    // Receives the whole state object, so what the header shows is decided
                    // entirely inside RankSummaryHeader.
                    ComicRankScreenKt.RankSummaryHeader(
                        /* state = */ captured as ComicRankUiState,
                        /* composer = */ p2,
                        /* changed = */ 0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            8 -> {
                p1 as FlowRowScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-118774872, bits, -1, "com.sybevel.compose.ui.screens.comic.SearchResultCard.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ComicSearchResultScreen.kt:473)")
                    // Caps the chips at four. The Int argument to RoundedCornerShape is a
                    // percentage, so 50 gives fully rounded ends, and these chips use the primary
                    // container color pair rather than the surface variant pair.
                    for (tag in ((captured as CategoryRef).tags).take(4)) {
                        Surface(
                            shape = RoundedCornerShape(50),
                            color = MaterialTheme.colorScheme.primaryContainer,
                            contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                            content = SearchTagChipContent(
                                tag
                            )
                        )
                    }
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            9 -> {
                p1 as RowScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-452841282, bits, -1, "com.sybevel.compose.ui.screens.comment.CommentCard.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CommentComponents.kt:220)")
                    // replyCount is interpolated as is into the fixed label, so a count of 0 still
                    // produces the full sentence with 0 in it.
                    val comment = captured as CommentItem2
                    Text(
                        "查看全部 ${comment.replyCount} 条回复",
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            10 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-601495159, bits, -1, "com.sybevel.compose.ui.screens.community.CommentDetailList.<anonymous>.<anonymous>.<anonymous> (CommentDetailScreen.kt:404)")
                    // Passes the replies value itself, not its size, so any counting or emptiness
                    // check happens in ReplySectionHeader.
                    CommentDetailScreenKt.ReplySectionHeader(
                        (captured as CommentDetailState).replies,
                        p2,
                        0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            11 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-1540960469, bits, -1, "com.sybevel.compose.ui.screens.comment.CommentListScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CommentListScreen.kt:170)")
                    val state = captured as CommentListState
                    // Subject and commentCount come straight from the state, and the third
                    // argument is always null in this call.
                    CommentPlaceholders.CommentSubjectHeader(
                        state.subject,
                        state.commentCount,
                        null,
                        p2,
                        0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            12 -> {
                p1 as RowScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(
                        1775252432, bits, -1,
                        "com.sybevel.compose.ui.screens.community.CommunityAdminManagementDetail.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CommunityAdminManagementDetail.kt:93)"
                    )
                    // The permission's label is shown verbatim, with no fallback for an empty
                    // value.
                    Text(
                        (captured as AdminPermission).label,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            13 -> {
                p1 as RowScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(
                        402727358, bits, -1,
                        "com.sybevel.compose.ui.screens.community.CommunityAdminManagementScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CommunityAdminManagementScreen.kt:89)"
                    )
                    // The label depends only on loading: true shows the first fixed string and
                    // false the second.
                    Text(
                        if ((captured as AdminDetailState).loading) "正在加载…" else "加载下一页",
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            14 -> {
                p1 as FlowRowScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(1222327353, bits, -1, "com.sybevel.compose.ui.screens.community.identity.CommunityProfileIdentity.<anonymous>.<anonymous> (CommunityProfileIdentity.kt:19)")
                    // An unchecked generic cast only verifies that profileBadges is a List.
                    // Elements of another type fail later, when they are used as
                    // AccessibilityHost.
                    @Suppress("UNCHECKED_CAST")
                    val badges = (captured as CommunityIdentityPresentation).profileBadges as List<AccessibilityHost>
                    // Emits one IdentityBadge per element, in list order and with no cap, unlike
                    // the tag branches. An empty list emits nothing.
                    for (badge in badges) {
                        BadgeKt.IdentityBadge(
                            badge,
                            null,
                            p2,
                            0,
                            2,
                        )
                    }
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            15 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(1495963454, bits, -1, "com.sybevel.compose.ui.screens.community.CommunityReportScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CommunityReportScreen.kt:166)")
                    // Both fields are read inside the render path, so a skipped call does not
                    // touch the state.
                    val state = captured as ReportState
                    // Title and description are passed separately, followed by the composer and
                    // the flag 0.
                    CommunityReportScreenKt.reportHeaderCard(
                        state.title,
                        state.description,
                        p2,
                        0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            16 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-774525918, bits, -1, "com.sybevel.compose.ui.screens.community.CommunityTopicList.<anonymous>.<anonymous>.<anonymous> (CommunityTopicDirectory.kt:53)")
                    // Only the size of topics is passed, so an empty list sends 0 and the list
                    // contents never reach TopicPlaceholders.
                    CommunityTopicDirectoryKt.TopicPlaceholders(
                        (captured as CommunityState).topics.size,
                        p2,
                        0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            17 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(640913021, bits, -1, "com.sybevel.compose.ui.screens.community.CreatePostScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CreatePostScreen.kt:273)")
                    // Only the title field is forwarded; no other part of CreatePostState reaches
                    // the header.
                    CreatePostScreenKt.CreatePostHeaderCard(
                        /* title = */ (captured as CreatePostState).title,
                        /* composer = */ p2,
                        /* changed = */ 0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            18 -> {
                p1 as BoxScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-1783177931, bits, -1, "com.sybevel.compose.ui.BottomNavigationIcon.<anonymous> (SybeVelBottomBar.kt:46)")
                    // The item is read afresh on each render, so the icon reflects the captured
                    // object's current fields.
                    val item = captured as BottomNavItem
                    // The item's label also serves as the icon's content description, so
                    // accessibility services announce that text.
                    Icon(
                        imageVector = item.icon,
                        contentDescription = item.label,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            19 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(96223237, bits, -1, "com.sybevel.compose.ui.screens.download.DownloadCacheContent.<anonymous>.<anonymous>.<anonymous> (DownloadCacheScreen.kt:182)")
                    // Reads the entries inside the render path, so skipped calls do no summing.
                    val entries = (captured as CacheState).entries
                    // The total is a Long accumulated over every entry's size, and an empty list
                    // leaves it at 0.
                    var total = 0L
                    for (entry in entries) {
                        total += entry.size
                    }
                    DownloadCacheScreenKt.CacheTotalLabel(
                        run {
                            // A total of zero or less prints the fixed "0 KB" without calling
                            // format. Otherwise the value is divided by 1024 at each step until it
                            // is below 1024, with GB as the top unit. For example, 1536 bytes
                            // gives 1.5 KB, 3145728 bytes gives 3072 KB and then 3 MB, and
                            // 2147483648 bytes gives 2048 MB and then 2 GB.
                            if (total <= 0L) "0 KB" else run {
                                // The division switches to Float arithmetic, and the result goes
                                // to CacheState.format for display.
                                val kb = total / 1024f
                                if (kb < 1024f) {
                                    "${CacheState.format(kb)} KB"
                                } else {
                                    // No unit above GB exists, so 5 TB of entries prints as 5120
                                    // GB.
                                    val mb = kb / 1024f
                                    if (mb < 1024f) "${CacheState.format(mb)} MB"
                                    else "${CacheState.format(mb / 1024f)} GB"
                                }
                            }
                        },
                        p2,
                        0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            20 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                // Cast ahead of the skip test, as in branch 5, so a wrong captured type throws
                // even on skipped calls.
                val state = captured as OfflineSelectState
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-918621274, bits, -1, "com.sybevel.compose.ui.screens.download.DownloadSelectContent.<anonymous>.<anonymous>.<anonymous> (DownloadSelectScreen.kt:285)")
                    // comicTitle is passed as is, while a blank title falls back to a fixed
                    // heading.
                    DownloadSelectScreenKt.DownloadComicHeader(
                        state.info.comicTitle,
                        state.info.title.ifBlank { "漫画下载" },
                        buildString {
                            // Builds the subtitle line from up to two parts, adding the separator
                            // only when text already precedes it. A blank subtitle with 12
                            // chapters gives "12 章". Subtitle X with 12 chapters gives "X · 12 章".
                            // A blank subtitle with 0 chapters leaves the builder blank, so the
                            // fixed prompt replaces it.
                            if (state.info.subtitle.isNotBlank()) append(state.info.subtitle)
                            if (state.info.chapterCount > 0) {
                                if (isNotBlank()) append(" · ")
                                append("${state.info.chapterCount} 章")
                            }
                        }.ifBlank { "请选择需要离线缓存的章节" },
                        p2,
                        0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            21 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(
                        -1085370851, bits, -1,
                        "com.sybevel.compose.ui.screens.download.DownloadSelectContent.<anonymous>.<anonymous>.<anonymous> (DownloadSelectScreen.kt:299)"
                    )
                    // Passes the chapters value itself, leaving any counting or selection logic to
                    // DownloadSelectHeader.
                    DownloadSelectScreenKt.DownloadSelectHeader(
                        (captured as DownloadSelectState).chapters,
                        p2,
                        0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            22 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(
                        -762143322, bits, -1,
                        "com.sybevel.compose.ui.screens.invite.InvitationCodeContent.<anonymous>.<anonymous>.<anonymous> (InvitationCodeScreen.kt:177)"
                    )
                    // The arguments here start with the flag 0 and the composer, then null, then
                    // the text. Only a null existingCode triggers the fixed fallback message, so a
                    // blank code is passed through unchanged.
                    InvitationScreens.InvitationHintCard(
                        0,
                        p2,
                        null,
                        (captured as InvitationCodeState).existingCode
                            ?: "当前账号已经填写过邀请码，不能重复填写。",
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            23 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-1356098430, bits, -1, "com.sybevel.compose.ui.screens.invite.InvitationCodeContent.<anonymous>.<anonymous>.<anonymous> (InvitationCodeScreen.kt:197)")
                    // The whole captured item is forwarded, with null as the second argument.
                    InvitationScreens.InvitationRulesCard(
                        /* invitation = */ captured as InvitationCodeItem,
                        /* modifier = */ null,
                        /* composer = */ p2,
                        /* changed = */ 0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            24 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(-224410734, bits, -1, "com.sybevel.compose.ui.screens.invite.InviteContent.<anonymous>.<anonymous>.<anonymous> (InviteScreen.kt:259)")
                    // Only rewards is forwarded from the state, with null as the second argument.
                    InviteScreenKt.RewardRulesCard(
                        (captured as InviteState).rewards,
                        null,
                        p2,
                        0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            25 -> {
                p1 as RowScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(1931064921, bits, -1, "com.sybevel.compose.ui.screens.auth.LoginCaptcha.<anonymous>.<anonymous>.<anonymous> (LoginCaptcha.kt:53)")
                    // The nullable cast accepts a null captured value here. In the other branches,
                    // a null captured value fails the cast to a non-null type.
                    val image = captured as ImageBitmap?
                    Text(
                        if (image == null) "重新加载" else "换一张",
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            26 -> {
                p1 as RowScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(639981849, bits, -1, "com.sybevel.compose.ui.screens.auth.LoginScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LoginScreen.kt:235)")
                    // Only LoginAction.Login selects the first label, and every other action value
                    // selects the second.
                    Text(
                        if ((captured as LoginUiState).action == LoginAction.Login) "注册新账号" else "返回登录",
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            27 -> {
                p1 as RowScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(1576800860, bits, -1, "com.sybevel.compose.ui.screens.community.PostCommentCard.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PostDetailComments.kt:104)")
                    // Same label pattern as branch 9, but over a CommunityComment. A replyCount of
                    // 0 is still shown as a number.
                    val comment = captured as CommunityComment
                    Text(
                        "查看全部 ${comment.replyCount} 条回复",
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            28 -> {
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(1434129656, bits, -1, "com.sybevel.compose.ui.screens.profile.ProfileContent.<anonymous>.<anonymous>.<anonymous> (ProfileScreen.kt:318)")
                    // The whole profile object is forwarded, with null as the second argument.
                    ProfileScreenKt.progressCard(
                        captured as UserProfile2,
                        null,
                        p2,
                        0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }

            else -> {
                // Any id not listed above, including negative values and values above 28, lands
                // here. Such a call must supply a LazyItemScope receiver and a PushSettingsUiState
                // as captured.
                p1 as LazyItemScope
                p2 as Composer
                val bits = (p3 as Number).toInt()
                if (bits and 0x11 != 0x10 || !p2.skipping) {
                    if (isTraceInProgress()) traceEventStart(
                        1656624438, bits, -1,
                        "com.sybevel.compose.ui.screens.settings.PushSettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PushSettingsScreen.kt:186)"
                    )
                    // The entire settings state is forwarded, with null as the second argument, so
                    // everything shown is decided inside PushSettingsContent2.
                    PushSettingsScreenKt.PushSettingsContent2(
                        /* state = */ captured as PushSettingsUiState,
                        /* modifier = */ null,
                        /* composer = */ p2,
                        /* changed = */ 0,
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else p2.skipToGroupEnd()
                return Unit
            }
        }
    }
}
