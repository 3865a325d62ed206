/*
 * Turns a pair of values into a single result, choosing one of many small operations by the index
 * fixed at construction. Most branches build string keys from a position and an item, such as a
 * chapter, comic, comment or record. Other branches fold coroutine context elements, compute grid
 * spans, compare values or resolve a class against a list of type arguments. Each call casts both
 * arguments to the types its branch expects.
 */
package app.core

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass

internal class IndexedConsumer(
    private val index: Int,
) : (Any?, Any?) -> Any? {
    /**
     * The casts throw ClassCastException if a caller passes arguments that do not match the branch
     * chosen by index.
     */
    override fun invoke(acc: Any?, contact: Any?): Any? {
        return when (index) {
            0 -> {
                val index = acc as Int
                // For example, index 3 with a contact whose id is c7 and name is Ann yields
                // "3_c7_Ann".
                val contact = contact as ContactInfoItem
                "${index}_${contact.id}_${contact.name}"
            }

            1 -> {
                val index = acc as Int
                val chapterInfo = contact as ChapterInfo2
                "reader-chapter-${chapterInfo.id}-$index"
            }

            2 -> CombinedContext.v12_m_001d735bd1dfce(acc as String, contact as CoroutineContext.Element)

            3 -> {
                val scope = acc as LazyGridItemSpanScope
                val item = contact as ListEntry
                // Ad items take the whole row and any other entry takes one cell. With maxLineSpan
                // 3, an AdItem spans 3 columns.
                if (item is AdItem) GridItemSpan(scope.maxLineSpan) else GridItemSpan(1)
            }

            4 -> {
                val index = acc as Int
                val data = contact as TagHolder
                "custom-${data.id}-$index"
            }

            5 -> {
                val index = acc as Int
                val chapterInfo = contact as ChapterInfo2
                "preview-${chapterInfo.id}-$index"
            }

            6 -> {
                val index = acc as Int
                val chapterInfo = contact as ChapterInfo2
                "chapter-${chapterInfo.id}-$index"
            }

            7 -> {
                val index = acc as Int
                val comic = contact as CommunityRelatedComic
                "topic-comic-${comic.id}-$index"
            }

            8 -> {
                val index = acc as Int
                val comment = contact as TopicEvent
                "community-topic-${comment.id}-$index"
            }

            9 -> CoroutineContext.DefaultImpls.v12_m_001d735bd1dfce(
                acc as CoroutineContext,
                contact as CoroutineContext.Element
            )

            10 -> {
                val acc = acc as Boolean
                contact as CoroutineContext.Element
                // The element is only type-checked, and the Boolean accumulator is passed through
                // unchanged.
                acc
            }

            // Branches 11 and 12 both merge the element into the context with plus.
            11 -> (acc as CoroutineContext) + (contact as CoroutineContext.Element)

            12 -> (acc as CoroutineContext) + (contact as CoroutineContext.Element)

            13 -> {
                val index = acc as Int
                val data2 = contact as String
                "feedback-detail-image-$index-$data2"
            }

            14 -> {
                val index = acc as Int
                val comment = contact as FeedbackRecordItem
                "feedback-record-${comment.id}-$index"
            }

            // No casts are made here, so any two values can be compared with equals.
            15 -> acc == contact
            16 -> {
                val index = acc as Int
                val item = contact as RecordItem
                "history-${item.id}-${item.time}-$index"
            }

            17 -> {
                val index = acc as Int
                val item = contact as ComicItem
                "rank-${item.id}-$index"
            }

            18 -> {
                val index = acc as Int
                val item = contact as ComicItem
                "banner-${item.id}-$index"
            }

            19 -> {
                val index = acc as Int
                val record = contact as InviteRecord
                // A blank id falls back to a composed key. For example, name Bo, time t1 and
                // position 2 give "Bo_t1_2".
                if (record.id.isBlank()) "${record.name}_${record.time}_$index" else record.id
            }

            20 -> {
                acc as Int
                val item = contact as NoticeItem
                // Branches 20, 25, 26 and 27 return the item's own id and use the position only
                // for its Int cast.
                item.id
            }

            21 -> {
                acc as Int
                val item = contact as CommunityComment
                "post-comment-${item.id}"
            }

            22 -> {
                val item = acc as Int
                contact as CoroutineContext.Element
                // Each element folded in adds one, so folding from 0 over three elements gives 3.
                item + 1
            }

            23 -> {
                val acc = acc as KClass<*>
                val contact = contact as List<*>
                val resolved = withKotlinSignatureOrFallback.resolveForTypes(
                    TypeMatcherRegistry.matchers,
                    contact,
                    true
                )!!
                // A null resolveForTypes result fails at the !! with NullPointerException. Branch
                // 24 differs only by selecting type argument 1 instead of 0 and wrapping a
                // non-null result.
                withKotlinSignatureOrFallback.createForClass(acc, resolved, TypeArgumentSelector(contact, 0))
            }

            24 -> {
                val acc = acc as KClass<*>
                val contact = contact as List<*>
                val resolved = withKotlinSignatureOrFallback.resolveForTypes(
                    TypeMatcherRegistry.matchers,
                    contact,
                    true
                )!!
                withKotlinSignatureOrFallback.createForClass(acc, resolved, TypeArgumentSelector(contact, 1))?.wrap()
            }

            25 -> {
                acc as Int
                val item = contact as GridItemModel
                item.id
            }

            26 -> {
                acc as Int
                val item = contact as GridItemModel
                item.id
            }

            27 -> {
                acc as Int
                val item = contact as ShelfGroup
                item.id
            }

            28 -> {
                // Counts tagged elements; a zero count is replaced by the element itself.
                val next = contact as CoroutineContext.Element
                if (next is TaggedElement<*>) {
                    val count = acc as? Int ?: 1
                    // An Int accumulator of 2 meeting a tagged element gives 3. A non-Int
                    // accumulator counts as 1, so it gives 2.
                    if (count == 0) next else count + 1
                } else {
                    acc
                }
            }

            else -> {
                // Keeps the first tagged element found. A null accumulator takes the current
                // element if it is tagged and stays null otherwise.
                val acc = acc as TaggedElement<*>?
                val element = contact as CoroutineContext.Element
                acc ?: element as? TaggedElement<*>
            }
        }
    }
}
