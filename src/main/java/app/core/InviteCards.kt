/*
 * Small stateless pieces that the invite and help screens stack in their lists: titles, numbered
 * steps, empty and loading cards, and icon-only headers. Each takes a nullable modifier and falls
 * back to a plain Modifier, so every one accepts null. Most of them stretch to full width. The
 * three public header functions differ only in the icon they hand to one private card layout.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** A section title of the invite page, [topPadding] dp below the item above. */
@Composable
fun inviteSubtitle(topPadding: Int, modifier: Modifier?, text: String) {
    // topPadding is whole dp, converted with .dp; for example, 16 leaves 16.dp above the title.
    // The caller's modifier comes before that padding.
    Text(text, (modifier ?: Modifier).padding(top = topPadding.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
}

/** Step [step] of the invite flow: its number in a circle, then what to do. */
@Composable
fun InviteStepRow(step: Int, modifier: Modifier?, title: String, subtitle: String) {
    // The row is centred vertically, so the two-line text block and the 28dp badge line up; 12dp
    // separates them.
    Row((modifier ?: Modifier).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Surface(shape = CircleShape, color = MaterialTheme.colorScheme.primaryContainer) {
            // The fixed 28dp box keeps the circle the same size whatever the step number, with the
            // digits centred in it.
            Box(Modifier.size(28.dp), contentAlignment = Alignment.Center) { Text(step.toString(), fontWeight = FontWeight.Bold) }
        }
        Column {
            Text(title, fontWeight = FontWeight.Medium)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** An empty list's card; a spinner stands for the icon while [checkStatus] (the state is still being checked). */
@Composable
fun InviteEmptyCard(title: String, text: String, modifier: Modifier?, checkStatus: Boolean) {
    Card((modifier ?: Modifier).fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The 24dp spinner takes the icon's slot, so exactly one of the two is drawn above the
            // title.
            if (checkStatus) CircularProgressIndicator(Modifier.size(24.dp)) else Icon(Icons.Outlined.PersonAdd, contentDescription = null)
            Text(title, fontWeight = FontWeight.Medium)
            Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** The records' card while their first page loads. */
@Composable
fun RecordsLoadingCard(modifier: Modifier?) {
    Card((modifier ?: Modifier).fillMaxWidth()) {
        // Uses the same 20dp inset as InviteEmptyCard, so the loading and empty cards match in
        // padding.
        Box(Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(Modifier.size(24.dp)) }
    }
}

/** A list section's title and its note; [count] follows the title when above 0. */
@Composable
fun SectionHeader(title: String, subtitle: String, modifier: Modifier?, count: Long) {
    Column((modifier ?: Modifier).fillMaxWidth().padding(top = 8.dp)) {
        // count is a Long and appears only above zero. For example, 3 gives "title (3)", while 0
        // or a negative count leaves the bare title.
        Text(if (count > 0) "$title ($count)" else title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** A screen's header card: its icon (the first commit gives these cards no words). */
@Composable
private fun IconHeaderCard(icon: ImageVector, modifier: Modifier?) {
    Card((modifier ?: Modifier).fillMaxWidth()) {
        // contentDescription is null, so accessibility services treat the icon as decorative and
        // the card has no spoken label.
        Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }
    }
}

/**
 * Public wrappers over IconHeaderCard that pick the icon.
 */
@Composable
fun headerCard(modifier: Modifier?) = IconHeaderCard(Icons.Outlined.Feedback, modifier)

@Composable
fun helpHeaderCard(modifier: Modifier?) = IconHeaderCard(Icons.AutoMirrored.Outlined.HelpOutline, modifier)

/**
 * Takes no modifier and always passes null, so the card falls back to a plain Modifier.
 */
@Composable
fun reportNoteCard() = IconHeaderCard(Icons.Outlined.Info, null)
