package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The VIP centre while its data loads. */
@Composable
fun VipLoading(modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** The VIP centre's load error with a retry. */
@Composable
fun VipError(message: String, onRetry: () -> Unit, modifier: Modifier) {
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message)
        OutlinedButton(onClick = onRetry) { Text("重试") }
    }
}

/**
 * The VIP centre: member card, benefits, the packages ([selectedIndex] highlighted; a tap passes
 * the package's name to [onSelect]) and the open button calling [onAction].
 */
@Composable
fun VipContent(result: VipBenefitsResult, selectedIndex: Int, onSelect: (String) -> Unit, onAction: () -> Unit, modifier: Modifier) {
    LazyColumn(modifier, contentPadding = PaddingValues(16.dp)) {
        item("vip-member-card") {
            Card(Modifier.fillMaxWidth()) {
                ListItem(
                    headlineContent = { Text(result.nickname, fontWeight = FontWeight.SemiBold) },
                    supportingContent = { Text(if (result.vip == 1) "VIP 有效期至 ${result.vipTime}" else "尚未开通会员") },
                )
            }
        }
        item("vip-benefits") { Card(Modifier.fillMaxWidth().padding(top = 12.dp), content = VipBenefitsCardContent(result.benefits)) }
        item("vip-packages-title") { Text("会员套餐", Modifier.padding(top = 16.dp, bottom = 8.dp), style = MaterialTheme.typography.titleMedium) }
        if (result.options.isEmpty()) {
            item("vip-package-empty") { Text("暂无可开通的套餐", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        } else {
            itemsIndexed(result.options) { index, option ->
                val selected = index == selectedIndex
                Card(
                    Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { onSelect(option.name) },
                    colors = if (selected) CardDefaults.cardColors(MaterialTheme.colorScheme.primaryContainer) else CardDefaults.cardColors(),
                ) {
                    VipPackageRow(option, selected)
                }
            }
            item("vip-open-button") { Button(onClick = onAction, modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) { Text("立即开通") } }
        }
    }
}
