/*
 * Holds one of three composable contents, chosen by which secondary constructor built it. The
 * three constructors take the same values in different orders, and each fixes kind. (items,
 * selected, onSelect) gives 1 for report-type chips, (selected, items, onSelect) gives 2 for a
 * settings item, and (selected, onSelect, items) gives 0 for theme filter chips.
 */
package app.core

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@OptIn(ExperimentalLayoutApi::class)
class SectionContentLambda private constructor(
    val kind: Int,
    val items: List<Any>,
    val selected: String,
    val onSelect: (Any) -> Unit,
) {
    constructor(items: List<Any>, selected: String, onSelect: (Any) -> Unit) : this(1, items, selected, onSelect)
    constructor(selected: String, items: List<Any>, onSelect: (Any) -> Unit) : this(2, items, selected, onSelect)
    constructor(selected: String, onSelect: (Any) -> Unit, items: List<Any>) : this(0, items, selected, onSelect)

    // The constructor used decides which content is shown for the given scope.
    @Composable
    operator fun invoke(scope: Any) {
        // The scope must match kind, or the cast throws ClassCastException: kinds 0 and 1 need a
        // FlowRowScope, any other kind needs a LazyItemScope.
        when (kind) {
            0 -> (scope as FlowRowScope).themeFilterChips()
            1 -> (scope as FlowRowScope).reportTypeChips()
            else -> (scope as LazyItemScope).settingsItem()
        }
    }

    @Composable
    fun FlowRowScope.themeFilterChips() {
        // This leading chip counts as selected only when selected is blank.
        FilterChipItem(
            label = "全部",
            selected = selected.isBlank(),
            onClick = remember(onSelect) {
                CallbackAction(onSelect, 1)
            },
        )
        // Each item must be a ThemeFilter. A count is appended only when positive, e.g. label "A"
        // with count 3 shows "A 3" and with count 0 shows "A".
        items.forEach { item ->
            val option = item as ThemeFilter
            FilterChipItem(
                label = if (option.count > 0) "${option.label} ${option.count}" else option.label,
                selected = option.key == selected,
                onClick = remember(onSelect, option) {
                    ImagePickAction(7, onSelect, option)
                },
            )
        }
    }

    @Composable
    fun FlowRowScope.reportTypeChips() {
        // Each item must be a ReportType, and its chip is selected when its key equals selected.
        items.forEach { item ->
            val option = item as ReportType
            FilterChip(
                selected = selected == option.key,
                onClick = remember(onSelect, option) {
                    ImagePickAction(14, onSelect, option)
                },
                label = ReportTypeLabel(option),
            )
        }
    }

    @Composable
    fun LazyItemScope.settingsItem() {
        SettingsSection(selected, null, SettingsSectionContent(items, onSelect))
    }
}
