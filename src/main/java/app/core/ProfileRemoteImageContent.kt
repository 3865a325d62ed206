/*
 * Fills the content slot of an async image with a fixed vector. The output depends only on icon
 * and contentDescription, drawn through RemoteImage at full size with a circular crop.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import coil.compose.SubcomposeAsyncImageScope

class ProfileRemoteImageContent(
    val icon: ImageVector,
    val contentDescription: String
) : @Composable() (SubcomposeAsyncImageScope, AsyncImageState) -> Unit {

    @Composable
    override fun invoke(scope: SubcomposeAsyncImageScope, state: AsyncImageState) {
        RemoteImage(
            vector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            circleCrop = true
        )
    }
}
