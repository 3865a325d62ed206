package app.core

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** One identity badge: its label in its palette's colour on a light tint of it. */
@Composable
fun badge(badge: Badge) {
    Surface(shape = RoundedCornerShape(4.dp), color = Color(badge.palette.color).copy(alpha = 0.12f)) {
        Text(
            text = badge.label,
            color = Color(badge.palette.color),
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        )
    }
}

/** The wear button's label: the worn title shows as worn. */
@Composable
fun TitleWearLabel(worn: Boolean) {
    Text(if (worn) "已佩戴" else "佩戴")
}
