/*
 * Draws the VIP centre's three screen states: a spinner while loading, a message with a retry
 * button on error, and the loaded content. VipContent puts the benefits into LocalVipBenefits, so
 * VipBenefitsCard reads them without a parameter, and passes the rest to the list built by
 * VipLazyColumnContent. The other composables are the pieces of that list. VipPackageItemContent
 * returns an item lambda that picks each row by index and highlights the selected one.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The VIP centre while its data loads. */
@Composable
fun VipLoading(modifier: Modifier) {
    // The caller's modifier sets the size; the spinner is centred inside it.
    Box(modifier, contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** The VIP centre's load error with a retry. */
@Composable
fun VipError(message: String, onRetry: () -> Unit, modifier: Modifier) {
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message)
        // The button only calls onRetry. Any reload and the switch away from this state happen
        // outside this composable.
        OutlinedButton(onClick = onRetry) { Text("重试") }
    }
}

/** The benefits of the open VIP centre, which [VipBenefitsCard] lists. */
val LocalVipBenefits = staticCompositionLocalOf { emptyList<String>() }

/**
 * The VIP centre: member card, benefits, the packages ([selectedIndex] highlighted; a tap passes
 * the package's name to [onSelect]), the open button calling [onAction] and the membership state.
 */
@Composable
fun VipContent(result: VipBenefitsResult, selectedIndex: Int, onSelect: (String) -> Unit, onAction: () -> Unit, modifier: Modifier) {
    // Everything composed inside can read result.benefits. Because the local is static, a new
    // benefits list recomposes the whole provided content rather than only its readers.
    CompositionLocalProvider(LocalVipBenefits provides result.benefits) {
        // The list works with VipPackageUi objects. This wrapper turns a tapped package into its
        // name before calling onSelect.
        LazyColumn(modifier, contentPadding = PaddingValues(16.dp), content = VipLazyColumnContent(result, selectedIndex, { onSelect(it.name) }, onAction))
    }
}

@Composable
fun VipMemberCard(result: VipBenefitsResult) {
    Card(Modifier.fillMaxWidth()) {
        ListItem(headlineContent = { Text(result.nickname, fontWeight = FontWeight.SemiBold) })
    }
}

@Composable
fun VipBenefitsCard() {
    // Outside a VipContent provider, LocalVipBenefits.current is the default empty list.
    Card(Modifier.fillMaxWidth().padding(top = 12.dp), content = VipBenefitsCardContent(LocalVipBenefits.current))
}

@Composable
fun VipPackagesTitle() {
    Text("会员套餐", Modifier.padding(top = 16.dp, bottom = 8.dp), style = MaterialTheme.typography.titleMedium)
}

@Composable
fun VipPackageEmptyCard() {
    // This is plain text, not a card, in the muted onSurfaceVariant colour.
    Text("暂无可开通的套餐", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** Row [index] of [packages]; the one at [sectionIndex] is highlighted. */
fun VipPackageItemContent(packages: List<VipPackageUi>, sectionIndex: Int, onPackageClick: (VipPackageUi) -> Unit): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val option = packages[index]
    val selected = index == sectionIndex
    Card(
        Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { onPackageClick(option) },
        colors = if (selected) CardDefaults.cardColors(MaterialTheme.colorScheme.primaryContainer) else CardDefaults.cardColors(),
    ) {
        // The row gets the same selected flag that gave the card its primaryContainer colour. Only
        // the index equal to sectionIndex matches, so a sectionIndex of -1 highlights no row.
        VipPackageRow(option, selected)
    }
}

@Composable
fun VipOpenButtonContent(onOpenClick: () -> Unit) {
    Button(onClick = onOpenClick, modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) { Text("立即开通") }
}

/** The member's state: the VIP's end date, or not a member yet. */
@Composable
fun VipDescriptionCard(result: VipBenefitsResult) {
    // Only vip == 1 counts as a member and shows vipTime. Any other value, such as 0 or 2, shows
    // the not-yet-a-member text.
    Text(if (result.vip == 1) "VIP 有效期至 ${result.vipTime}" else "尚未开通会员", Modifier.padding(top = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
}
