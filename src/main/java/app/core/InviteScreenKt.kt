/*
 * Two plain cards for the invite rules: a clickable title card that calls onClick, and a card
 * listing rule strings one per line in small type. JvmName fixes the generated class as
 * InviteScreenKt for Java callers.
 */
@file:JvmName("InviteScreenKt")

package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The card that opens the invite rules. */
@Composable
fun InviteRulesEntryCard(onClick: () -> Unit, modifier: Modifier) {
    Card(onClick = onClick, modifier = modifier.fillMaxWidth()) {
        Text("邀请规则", Modifier.padding(12.dp), fontWeight = FontWeight.SemiBold)
    }
}

/** The reward rules, one line each. */
@Composable
fun RewardRulesCard(rules: List<String>, modifier: Modifier) {
    // An empty rules list still draws the card, padded but with nothing inside.
    Card(modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            rules.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
