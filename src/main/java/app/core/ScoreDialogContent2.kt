/*
 * Lays out the body of a rating dialog for one comic: a heading, a compact comic summary, a star
 * preview with a slider, an optional error box and the action buttons. State is hoisted, so the
 * caller owns score, error and submitting, receives slider moves through onScoreChange and decides
 * what onDismiss and onSubmit do. When comic.completed is true the slider is frozen and the submit
 * button is hidden. While submitting, the slider and both buttons are disabled.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun ScoreDialogContent(
    comic: ComicDetail,
    score: Float,
    error: String?,
    submitting: Boolean,
    onScoreChange: (Float) -> Unit,
    onDismiss: () -> Unit,
    onSubmit: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "作品评分",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // The hint depends on comic.completed: a finished rating gets a thank-you, and
            // otherwise the text reminds the user that each comic can be rated only once.
            Text(
                if (comic.completed) "你已完成评分，感谢你的反馈。" else "一本漫画只能评分一次，请选择你的真实感受。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = cardShape,
            color = MaterialTheme.colorScheme.surfaceVariant,
        ) {
            ComicInfoContent(comic = comic, compact = true)
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            ratingStars(score)
            // Shows the star value and the same value doubled for a ten-point scale, so a score of
            // 3.5 is printed with 7 as the second number.
            Text(
                "${score.formatOneDecimal()} 星 · ${(score * 2f).formatOneDecimal()} 分",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium,
            )
            // With steps = 8 there are 10 stops across 0.5 to 5, spaced 0.5 apart, so the slider
            // only reports half-star values.
            Slider(
                value = score,
                onValueChange = onScoreChange,
                valueRange = 0.5f..5f,
                steps = 8,
                enabled = !comic.completed && !submitting,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text("0.5 星", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                Text("5 星", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }
        // The error box appears only when the caller supplies a message; a null error removes it
        // from the layout.
        if (error != null) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = cardShape,
                color = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.onErrorContainer,
            ) {
                Text(
                    error,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(
                onClick = onDismiss,
                enabled = !submitting,
            ) {
                // The dismiss label prefers an existing user score, shown out of 10; with no score
                // it reads as done or cancel depending on comic.completed.
                Text(
                    comic.userScore()?.let { "评分 ${it.displayText()}/10" }
                        ?: if (comic.completed) "已完成评分" else "取消",
                )
            }
            Spacer(Modifier.width(8.dp))
            // A completed comic gets no submit button, so dismiss is the only action left.
            if (!comic.completed) {
                Button(
                    onClick = onSubmit,
                    enabled = !submitting,
                ) {
                    // The label changes while a submit is in progress, and the disabled button
                    // prevents a second submit.
                    Text(if (submitting) "提交中..." else "提交评分")
                }
            }
        }
    }
}
