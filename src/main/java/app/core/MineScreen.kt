/*
 * Draws the mine tab in Compose. MineRoute gets a MineViewModel and refreshes it on each ON_RESUME
 * through a lifecycle observer. It turns the view model's events into navigation through
 * openIfKnown or into snackbars, and then renders MineScreen. MineScreen draws from MineState
 * alone: the profile header, counters, error line, quick actions card and service entries. It
 * reports taps as integer codes to onAction and leaves their handling to the view model.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.sybevel.compose.ui.screens.mine.MineViewModel
import com.sybevel.compose.ui.screens.mine.MineViewModelFactory

/** One row of an entry group on the mine tab. */
data class EntryRowModel(val title: String, val subtitle: String, val icon: ImageVector, val onClick: () -> Unit)

/** A titled card of entry rows; a tap runs the row's own onClick and then reports the row to onEntryClick. */
@Composable
fun mineEntryGroup(modifier: Modifier, title: String, rows: List<EntryRowModel>, onEntryClick: (EntryRowModel) -> Unit) {
    Card(modifier.fillMaxWidth()) {
        Text(title, Modifier.padding(16.dp, 14.dp, 16.dp, 4.dp), style = MaterialTheme.typography.titleSmall)
        // Dividers go only between rows (i > 0), so five rows get four dividers.
        rows.forEachIndexed { i, row ->
            if (i > 0) HorizontalDivider(Modifier.padding(horizontal = 16.dp))
            // clickable comes before padding, so the padded area also takes taps. The row's own
            // onClick runs first, then onEntryClick.
            Row(
                Modifier.fillMaxWidth().clickable { row.onClick(); onEntryClick(row) }.padding(16.dp, 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(row.icon, contentDescription = null)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(row.title, style = MaterialTheme.typography.bodyLarge)
                    // An empty subtitle drops the second line, and the title then stands alone.
                    if (row.subtitle.isNotEmpty()) {
                        Text(row.subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = null)
            }
        }
    }
}

/** An icon in a tinted circle above its title. */
@Composable
fun MineQuickAction(title: String, icon: ImageVector, onClick: () -> Unit) {
    // clip comes before clickable, so the ripple follows the rounded shape. Padding comes after
    // clickable, so it lies inside the tap area.
    Column(Modifier.clip(MaterialTheme.shapes.medium).clickable(onClick = onClick).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Surface(shape = CircleShape, color = MaterialTheme.colorScheme.secondaryContainer) {
            Icon(icon, contentDescription = title, modifier = Modifier.padding(10.dp))
        }
        Text(title, Modifier.padding(top = 6.dp), style = MaterialTheme.typography.bodySmall)
    }
}

/** The mine tab: profile header, quick actions and the account's entries; refreshed on every resume. */
@Composable
fun MineRoute(appContainer: AppContainer, navController: NavHostController) {
    val snackbarHostState = remember { SnackbarHostState() }
    // The factory is used only when no MineViewModel exists yet for this owner.
    val viewModel: MineViewModel = viewModel(factory = MineViewModelFactory(appContainer.forumApi, appContainer.userTokenStore))
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a new observer. onDispose removes the
    // observer so it does not outlive the composition.
    DisposableEffect(lifecycleOwner) {
        // A newly added observer is sent the events up to the owner's current state, so a screen
        // that is already resumed refreshes right away as well as on every later resume.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) viewModel.refresh() }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    LaunchedEffect(viewModel) {
        // Each navigation event opens a fixed route name through openIfKnown. LoggedIn builds
        // "userHome/" followed by its userId. showSnackbar suspends until dismissed, so events
        // behind a message wait for it.
        viewModel.events.collect { event ->
            when (event) {
                MineEvent.LoadingEvent -> navController.openIfKnown("vipCenter")
                MineEvent.NavigateBookshelf -> navController.openIfKnown("message")
                MineEvent.NavigateHome -> navController.openIfKnown("invite")
                MineEvent.NavigateReader -> navController.openIfKnown("profile")
                MineEvent.ReloadProfile -> navController.openIfKnown("login")
                MineEvent.NavigateLogin -> navController.openIfKnown("security")
                MineEvent.NavigateSettings -> navController.openIfKnown("settings")
                is MineEvent.LoggedIn -> navController.openIfKnown("userHome/${event.userId}")
                is MineEvent.MessageEvent -> snackbarHostState.showSnackbar(event.message)
            }
        }
    }
    // The Box lays the snackbar host over the list at the bottom centre.
    Box(Modifier.fillMaxSize()) {
        MineScreen(
            state = state,
            onAction = viewModel::onAction,
            onHistory = { navController.openIfKnown("history") },
            onOffline = { navController.openIfKnown("downloadCache") },
            onHelp = { navController.openIfKnown("help") },
        )
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }
}

@Composable
fun MineScreen(state: MineState, onAction: (Int) -> Unit, onHistory: () -> Unit, onOffline: () -> Unit, onHelp: () -> Unit) {
    val profile = state.profile
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            // A header tap sends 3 when signed in and 4 otherwise. The profile-page button sends 6
            // and exists only when signed in.
            Row(
                Modifier.fillMaxWidth().clickable { onAction(if (state.isLoggedIn) 3 else 4) }.padding(16.dp, 24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Surface(Modifier.size(64.dp), shape = CircleShape, color = MaterialTheme.colorScheme.surfaceVariant) {
                    // A blank pic shows the Person icon in the same circle instead of loading an
                    // image.
                    if (profile.pic.isNotBlank()) {
                        AsyncImage(profile.pic, contentDescription = "头像", contentScale = ContentScale.Crop)
                    } else {
                        Icon(Icons.Outlined.Person, contentDescription = "头像", modifier = Modifier.padding(12.dp))
                    }
                }
                Spacer(Modifier.width(16.dp))
                Column(Modifier.weight(1f)) {
                    Text(profile.nickname, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                    Text(profile.intro, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // The VIP line needs both a signed-in state and vip == 1.
                    if (state.isLoggedIn && profile.vip == 1) {
                        Text("VIP 有效期至 ${profile.viptime}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
                    }
                }
                if (state.isLoggedIn) TextButton(onClick = { onAction(6) }) { Text("个人主页") }
            }
        }
        item {
            // The counters are drawn as the strings the profile holds, with no formatting.
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                MineCount(profile.cion, "金币")
                MineCount(profile.ticket, "阅读券")
                MineCount(profile.readTime, "阅读时长")
            }
        }
        // The error item exists only while errorMessage is non-null, so the list shifts when it
        // appears.
        state.errorMessage?.let { message ->
            item { Text(message, Modifier.padding(16.dp, 8.dp), color = MaterialTheme.colorScheme.error) }
        }
        item {
            Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
                // The quick actions get the history, offline and help callbacks. The returned
                // content is called within the Card's column scope.
                MineQuickActionsContent(onHistory, onOffline, onHelp).invoke(this)
            }
        }
        item {
            // The entries send codes 1, 0, 2, 5 and 7. onEntryClick does nothing here, so only
            // each row's onClick acts. The messages subtitle is filled only for a positive msgNum,
            // for example 3 gives "3 条未读".
            mineEntryGroup(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                title = "我的服务",
                rows = listOf(
                    EntryRowModel("我的消息", if (profile.msgNum > 0) "${profile.msgNum} 条未读" else "", Icons.Outlined.Email) { onAction(1) },
                    EntryRowModel("VIP会员", "", Icons.Outlined.WorkspacePremium) { onAction(0) },
                    EntryRowModel("邀请好友", profile.inviteRewardName, Icons.Outlined.CardGiftcard) { onAction(2) },
                    EntryRowModel("账号安全", "", Icons.Outlined.Security) { onAction(5) },
                    EntryRowModel("设置", "", Icons.Outlined.Settings) { onAction(7) },
                ),
                onEntryClick = {},
            )
        }
    }
}

@Composable
private fun MineCount(value: String, label: String) {
    // The value sits above its smaller, muted label.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = MaterialTheme.typography.titleMedium)
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
