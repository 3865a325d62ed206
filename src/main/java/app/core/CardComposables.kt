/*
 * Puts an inline error with its retry inside a full-width padded card; the JvmName line makes Java
 * callers reach these functions through a class named CardComposables.
 */
@file:JvmName("CardComposables")

package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A load error on a card, with a retry. */
@Composable
fun cardErrorState(message: String, onRetry: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Box(Modifier.padding(16.dp)) { reportInlineError(message, onRetry) }
    }
}
