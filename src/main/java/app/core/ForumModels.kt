package app.core

/** A topic as the related-comics page heads it: id, name and its post count. */
data class PostSummary(val id: String, val name: String, val count: Int)

data class Topic(
    val id: String,
    val uid: String,
    val name: String,
    val text: String,
    val tags: List<String>,
    val hits: String,
    val zanNum: Int,
    val addTime: String,
    val nickname: String,
    val upic: String,
    val isZan: Boolean,
    val isDel: Boolean,
    val postNum: Int,
    val bookNum: Int,
    val comicNum: Int,
    val listenNum: Int,
) {
    val title: String get() = name
    val summary: String get() = text
    val coverUrl: String get() = upic
    val authorName: String get() = nickname
    val createdAt: String get() = addTime
    /** The tags past the three shown as labels. */
    val tagList: List<String> get() = tags.drop(3)
    /** Tags are drawn filled once the viewer liked the topic. */
    val tagStyle: Boolean get() = isZan
}

/** A topic in the community index list. */
data class TopicEvent(
    val id: String,
    val name: String,
    val postNum: Int,
    val bookNum: Int,
    val comicNum: Int,
    val listenNum: Int,
    val upic: String,
)

data class ComicType(val id: Int, val fid: Int, val name: String)

data class ThemeFilter(val key: String, val name: String, val group: String, val curated: Boolean, val nums: Int) {
    /** The chip's text and count, as the filter chips read them. */
    val label: String get() = name
    val count: Int get() = nums
}

/** The category screen's filters: comic types and source themes. */
data class FilterPage(val type: List<ComicType>, val themes: List<ThemeFilter>)

data class ComicPage<T>(val items: List<T>, val hasMore: Boolean) {
    companion object {
        /** The same page under the names ForumApi builds it with. */
        operator fun <T> invoke(comics: List<T>, hasNext: Boolean) = ComicPage(comics, hasNext)
    }
}

/** A file attached to a feedback, sent as one multipart part. */
class FeedbackAttachment(val fileName: String, val contentType: String, val content: ByteArray)

/** An image picked for a post, ready to upload. */
data class PostImage(val file: MultipartPart)

/** The shelf screen and its state name a shelf entry so. */
typealias ShelfComic = GridItemModel
typealias ShelfBookWrapItem = GridItemModel

/** A comic on the bookshelf. */
data class GridItemModel(
    val yid: Int,
    val did: String,
    val pic: String,
    val picx: String,
    val name: String,
    val author: String,
    val readName: String,
    val chapterNewsName: String,
    val groupId: String,
    val isUpdate: Boolean,
)

/** A listed comic under the names the more-list state and the content repository give it. */
typealias BusinessListItem = CategoryRef
typealias CategoryRef2 = CategoryRef

/** A listed comic under the name the category state gives it. */
typealias ComicSummary = CategoryRef

/** A comic in a category or search list. */
data class CategoryRef(
    val id: String,
    val cid: String,
    val name: String,
    val pic: String,
    val picx: String,
    val author: String,
    val state: String,
    val score: String,
    val tags: List<String>,
    val hits: String,
    val chapterNum: Int,
    val text: String,
)

data class ComicFilterResult(val list: List<CategoryRef>, val hasMore: Boolean)

data class FeedbackDetailHost(
    val feedbackId: String,
    val title: String,
    val content: String,
    val createdAt: String,
    val repliedAt: String,
    val reply: String,
    val imageUrls: List<String>,
) {
    /** The detail's images, as its image row reads them. */
    val images: List<String> get() = imageUrls
}

data class ImageUploadResult(val url: String, val message: String)

data class FeedbackType(val id: Int, val name: String)

/** A shelf group under the name the groups result gives it. */
typealias FavoritesGroupInfo = ShelfGroup

/** A bookshelf group; system groups ("all", ungrouped) cannot be renamed or deleted. */
data class ShelfGroup(val count: Int, val isSystem: Boolean, val sortOrder: Int, val id: String, val name: String)

data class HelpQuestion(val id: String, val question: String, val answer: String)

data class HelpCategory(val id: String, val name: String, val questions: List<HelpQuestion>)

data class InvitationCodeItem(
    val inviteCoins: String,
    val rewardName: String,
    val effectiveEnabled: Boolean,
    val effectiveRuleText: String,
    val inviteeEnabled: Boolean,
    val inviteeRewardType: String,
    val inviteeRewardValue: String,
    val inviteeRewardName: String,
    val inviteeRuleText: String,
    val inviteRules: List<String>,
)

/** One reward tier of the invite program. */
data class RewardRule(
    val reward: String,
    val minReadMinutes: String,
    val label: String,
    val completed: Boolean,
    val available: Boolean,
)

data class InviteState(
    val inviteCode: String,
    val inviteDescription: List<String>,
    val validityText: List<String>,
    val inviteReward: String,
    val successfulInvites: String,
    val totalClaimable: String,
    val effectiveEnabled: Boolean,
    val effectiveRuleText: String,
    val effectiveInviteNum: String,
    val pendingInviteNum: String,
    val issuedRewardNum: String,
    val claimRewardType: String,
    val claimRewardValue: String,
    val claimRewardName: String,
    val inviteeRewardEnabled: Boolean,
    val inviteeRewardType: String,
    val inviteeRewardValue: String,
    val inviteeRewardName: String,
    val inviteeRewardRuleText: String,
    val effectiveTiers: List<RewardRule>,
) {
    // The names the stats card reads these counters by.
    val hasValidInvites: Boolean get() = effectiveEnabled
    val validInvites: String get() = effectiveInviteNum
    val pendingInvites: String get() = pendingInviteNum
    val rewardedInvites: String get() = issuedRewardNum
    val inviteCount: String get() = successfulInvites
    val coinCount: String get() = totalClaimable
}

data class InviteRecord(
    val id: String,
    val pic: String,
    val nickname: String,
    val addtime: String,
    val cion: String,
    val invite_status: String,
    val invite_status_text: String,
    val reward_status: String,
    val reward_status_text: String,
    val readMinutes: String,
    val targetMinutes: String,
    val rewardName: String,
    val reasonText: String,
    val inviteeRewardStatus: String,
    val inviteeRewardStatusText: String,
    val inviteeRewardType: String,
    val inviteeRewardValue: Int,
    val inviteeRewardName: String,
    val inviteeRewardReasonText: String,
)

data class InvitePage(val list: List<InviteRecord>, val hasMore: Boolean) {
    /** The invited users, as the invite loader reads them. */
    val parties: List<InviteRecord> get() = list
}

/** A reply shown under a comment in the comment list. */
data class CommunityReply(
    val id: String,
    val nickname: String,
    val text: String,
    val replyUid: String,
    val replyNickname: String,
    val replyRealUid: String,
)

data class CommunityCommentPage(val list: List<CommunityComment>, val hasMore: Boolean)

data class PostDetail(
    val postId: String,
    val sectionId: String,
    val bookTitle: String,
    val remark: Int,
    val userId: String,
    val body: String,
    val likeCount: Int,
    val timeText: String,
    val userName: String,
    val avatarUrl: String,
    val liked: Boolean,
    /** is_del: the viewer may delete the post. */
    val deleted: Boolean,
    val commentCount: Int,
    val imageUrls: List<String>,
    val relatedComics: List<CommunityRelatedComic>,
    val relatedBookCount: Int,
    val relatedListenCount: Int,
) {
    val hasContent: Boolean get() = postId.isNotBlank()
    val topicId: String get() = sectionId
    val authorId: String get() = userId
}

/** A comic on a rank tab; hitsDisplay is the figure the tab ranks by. */
data class ComicRankComic(
    val id: String,
    val cid: String,
    val name: String,
    val pic: String,
    val picx: String,
    val author: String,
    val state: String,
    val score: String,
    val hits: String,
    val hitsDisplay: String,
    val tabName: String,
    val chapterNum: Int,
    val text: String,
    val tags: List<String>,
)

data class RankResult(val comics: List<ComicRankComic>, val hasMore: Boolean)

data class ReportType(val id: Int, val name: String) {
    /** What the report screen selects a type by: its name. */
    val key: String get() = name
}

/** A feedback record under the name its records page gives it. */
typealias FeedbackIssue = FeedbackRecordItem

/** One feedback in the user's feedback records. */
data class FeedbackRecordItem(
    val id: String,
    val title: String,
    val content: String,
    val createdAt: String,
    val repliedAt: String,
) {
    val feedbackId: Long get() = id.toLongOrNull() ?: 0L
    /** Replied feedback is resolved; its category name is the title. */
    val resolved: Boolean get() = repliedAt.isNotBlank()
    val updatedAt: String? get() = repliedAt.ifBlank { null }
    val typeText: String get() = title
    val statusText: String get() = if (resolved) "已回复" else "待回复"
}
