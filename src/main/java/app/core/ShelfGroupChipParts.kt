package app.core

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Selects [group] (by its id) when its chip is tapped. */
class ItemActionLambda(private val onSelect: (String) -> Unit, private val group: ShelfGroup, val kind: Int) : () -> Unit {
    override fun invoke() = onSelect(group.id)
}

/** A shelf group chip's label: the group's name. */
@Composable
fun FilterChipLabel(group: ShelfGroup) {
    Text(group.name)
}
