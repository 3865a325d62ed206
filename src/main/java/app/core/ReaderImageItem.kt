/*
 * Renders one reader page: a null url shows ImagePlaceholder, and any other value shows
 * ReaderImage with the stored config and callbacks passed through unchanged.
 */
package app.core

import androidx.compose.runtime.Composable

class ReaderImageItem(
    private val url: String?,
    private val chapter: ReaderUiState,
    private val imageState: ReadConfig,
    private val content: Function4<*, *, *, *, *>,
    private val onPageTap: Function1<*, *>,
    private val onScrollEnd: Function2<*, *, *>,
    private val onLoadError: Function1<*, *>,
    private val onImageReady: Function1<*, *>
) {

    @Composable
    fun Item() {

        if (url == null) {

            ImagePlaceholder()

        } else {

            // url only picks the branch; the source handed on is chapter.images.
            ReaderImage(
                src = chapter.images,
                imageState = imageState,
                content = content,
                onPageTap = onPageTap,
                onScrollEnd = onScrollEnd,
                onLoadError = onLoadError,
                onImageReady = onImageReady,
                null
            )

        }
    }
}
