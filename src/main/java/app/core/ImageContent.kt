package app.core

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

/** The loaded image of a SubcomposeAsyncImage, drawn from Java slot lambdas. */
object ImageContent {
    /**
     * Draws the scope's image. The zero values (null, 0f, false) leave an argument at
     * SubcomposeAsyncImageContent's default: the scope's painter, description, alignment, scale,
     * alpha and colour filter, clipped to bounds.
     */
    @JvmStatic
    @Composable
    fun render(
        scope: SubcomposeAsyncImageScope,
        modifier: Modifier?,
        painter: Painter?,
        contentDescription: String?,
        alignment: Alignment?,
        contentScale: ContentScale?,
        alpha: Float,
        colorFilter: ColorFilter?,
        @Suppress("UNUSED_PARAMETER") clipToBounds: Boolean,
    ) {
        scope.SubcomposeAsyncImageContent(
            modifier ?: Modifier,
            painter ?: scope.painter,
            contentDescription ?: scope.contentDescription,
            alignment ?: scope.alignment,
            contentScale ?: scope.contentScale,
            if (alpha == 0f) scope.alpha else alpha,
            colorFilter ?: scope.colorFilter,
            clipToBounds = true,
        )
    }
}
