/*
 * Renders the about page from `AboutViewModel`'s state. The logo and app name always come first.
 * Below them exactly one block follows: the spinner while loading, else the error card, else the
 * empty card, else one row per contact. The error card's retry calls `load` on the same view
 * model, which sets the state back to loading.
 */
package com.sybevel.compose.ui.screens.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.client.reader.R
import app.core.ErrorCardContent
import app.core.AboutEmptyContent
import app.core.CommentApi
import app.core.LazyItemsContent

/** The about page: logo, app name and the contacts from init/contact (or their empty / error state). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutRoute(repository: CommentApi, onBack: () -> Unit) {
    // The factory lambda runs only when the ViewModelStoreOwner has no `AboutViewModel` yet. A
    // `repository` passed in a later recomposition is not used.
    val viewModel: AboutViewModel = viewModel { AboutViewModel(repository) }
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    Scaffold(topBar = {
        TopAppBar(title = { Text("关于我们") }, navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
        })
    }) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Read once per list build and shared by the logo's content description and the title.
            val appName = context.getString(R.string.app_name)
            item { Image(painterResource(R.drawable.app_logo), contentDescription = "$appName Logo", modifier = Modifier.size(82.dp)) }
            item { Text(appName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold) }
            when {
                // `isLoading` starts true, so the first frame shows the spinner and the `when`
                // order makes loading win over a stale error.
                state.isLoading -> item { CircularProgressIndicator(Modifier.padding(24.dp)) }
                // `orEmpty` only satisfies the type, since a delegated property can't be
                // smart-cast. The branch is entered only with a non-null message.
                state.errorMessage != null -> item { Card(Modifier.fillMaxWidth()) { ErrorCardContent(state.errorMessage.orEmpty(), viewModel::load) } }
                // Shown after a successful load that returned no contacts.
                state.contacts.isEmpty() -> item { Card(Modifier.fillMaxWidth()) { with(AboutEmptyContent) { invoke() } } }
                else -> {
                    // The row content is built once per list build and then invoked with each
                    // item's LazyItemScope and index.
                    val row = LazyItemsContent(state.contacts, 0) {}
                    items(state.contacts.size) { row(this, it) }
                }
            }
        }
    }
}
