@file:JvmName("HomeScreenKt")

package app.core

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// The home screen's parts under the names Java restart lambdas call.

@Composable
fun homeModuleTitle(title: String, onClick: () -> Unit) = HomeModuleTitle(title, onClick)

@Composable
fun homeSearchPill(onClick: () -> Unit, modifier: Modifier) = HomeSearchPill(onClick, modifier)

@Composable
fun homeImageFallback(text: String?) = HomeImageFallback(text)
