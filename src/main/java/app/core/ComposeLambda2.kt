/*
 * Packs several unrelated composable bodies into one callable class. The flag set at construction
 * decides whether invoke draws profile dropdown items, a chapter sheet, a topic tag section or a
 * general settings section. The secondary constructors shuffle their arguments into four untyped
 * fields, and each branch casts them back, so what a field holds depends on the flag. The single
 * invoke argument is the receiver scope for the branches that need one.
 */
package app.core

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// flag selects which composable body this lambda renders
class ComposeLambda2 private constructor(
    private val flag: Int,
    private val state: Any?,
    private val action: Any?,
    private val dismiss: Any?,
    private val error: Any?,
) {
    /**
     * Maps parameters onto the fields by name. It is the only constructor that can produce flag 0
     * or a flag outside 0 to 2.
     */
    constructor(
        flag: Int,
        error: Any?,
        dismiss: Any?,
        state: Function0<*>,
        action: Function0<*>,
    ) : this(flag, state, action, dismiss, error)

    constructor(
        entry: CacheEntry,
        action: Function1<*, *>,
        error: Function1<*, *>,
        dismiss: MutableState<*>,
    ) : this(1, entry, action, dismiss, error)

    /**
     * Stores the topic state in error and the three callbacks in state, action and dismiss. Branch
     * 2 reads them back in that order.
     */
    constructor(
        state: PublishTopicState,
        expand: Function0<*>,
        insertTag: Function0<*>,
        showMore: Function1<*, *>,
    ) : this(2, expand, insertTag, showMore, state)

    @Composable
    @Suppress("UNCHECKED_CAST")
    operator fun invoke(
        v0: Any?,
    ) {
        when (flag) {
            0 -> {
                val it = v0 as ColumnScope
                val menuState = dismiss as MutableState<*>
                val onPrimary = state as Function0<*>
                val onSecondary = action as Function0<*>
                DropdownMenuItem(
                    text = CommunityProfileMenuItems.primaryLabel,
                    onClick = remember(onPrimary) { ProfileMenuClick(onPrimary, menuState, 0) },
                )
                // The second menu item appears only when an AdminAccess value was supplied. With
                // null, only the first item shows.
                if ((error as AdminAccess?) != null) {
                    DropdownMenuItem(
                        text = CommunityProfileMenuItems.secondaryLabel,
                        onClick = remember(onSecondary) { ProfileMenuClick(onSecondary, menuState, 1) },
                    )
                }
            }
            1 -> {
                val it = v0 as ColumnScope
                val onSelect = action as Function1<CacheEntry?, Unit>
                ChapterSheet(
                    state as CacheEntry,
                    remember(onSelect) { SelectionHandler(onSelect, dismiss as MutableState<DownloadTask?>, 0) },
                    error as Function1<CacheEntry?, Unit>,
                )
            }
            2 -> {
                val it = this.error as PublishTopicState
                // The search keyword is forwarded only when it contains the fixed substring.
                // Otherwise the section receives null.
                TopicTagSection(
                    it.tags,
                    it.isExpanded,
                    it.name,
                    it.keyword?.takeIf { keyword -> keyword.contains("标签") },
                    it.showAll,
                    state as Function0<Unit>,
                    action as Function0<Unit>,
                    dismiss as Function1<String, Unit>
                )
            }
            else -> {
                val it = v0 as LazyItemScope
                SettingsSection(
                    "通用",
                    null,
                    SettingsRow(
                        state as () -> Unit,
                        error as SettingsState,
                        action as () -> Unit,
                        dismiss as () -> Unit
                    )
                )
            }
        }
    }
}
