/*
 * Renders one reader page with Coil inside a box whose height comes from a known or discovered
 * aspect ratio. ReaderImageItem measures its container and, when highDpi is set, derives a capped
 * upscaled decode size. It then picks either a plain request or a sized request that shares the
 * plain request's disk cache key. On success the painter's intrinsic ratio replaces the current
 * ratio and is reported through onAspectRatioResolved. Failures go through RetryState, and any
 * change to its retryCount rebuilds both requests.
 */
package app.core

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Builds the Coil request for one page; for url "u" and a 1600x3200 target the memory key becomes
 * "u#reader-zoom-1600x3200", while with no target it is just "u".
 */
private fun createImageRequest(context: Context, imageUrl: String, retryCount: Int, targetSize: TargetSize?): ImageRequest {
    // Zoomed decodes get their own memory cache entry; the disk cache is shared with the plain image.
    val cacheKey = targetSize?.let { "$imageUrl#reader-zoom-${it.width}x${it.height}" } ?: imageUrl
    return ImageRequest.Builder(context)
        .data(imageUrl)
        .crossfade(false)
        .memoryCacheKey(cacheKey)
        .diskCacheKey(imageUrl)
        .memoryCachePolicy(CachePolicy.ENABLED)
        .diskCachePolicy(CachePolicy.ENABLED)
        .networkCachePolicy(CachePolicy.ENABLED)
        // The retry count makes every retry a distinct request.
        .setParameter("reader_retry", retryCount)
        .apply {
            // The placeholder key lets Coil show the plain decode already in memory while the
            // larger decode loads. The explicit size overrides the size Coil would take from
            // layout.
            if (targetSize != null) {
                placeholderMemoryCacheKey(imageUrl)
                size(targetSize.width, targetSize.height)
            }
        }
        .build()
}

/**
 * Full-size dark pane with a message and a button wired to onRetry, offset from the top by the
 * same padding as the loading pane so both sit at one height.
 */
@Composable
internal fun ReaderImageError(pageNumber: Int, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF171717))
            .padding(24.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            modifier = Modifier.padding(top = contentTopPadding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "第${pageNumber}张图片加载失败",
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(12.dp))
            Button(
                onClick = onRetry,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = Color.Black,
                ),
                content = { Text(text = "重试") },
            )
        }
    }
}

/**
 * Loading pane with a spinner; callers may replace the default page-numbered text.
 */
@Composable
internal fun ReaderImagePlaceholder(pageNumber: Int, modifier: Modifier = Modifier,  text: String = "第${pageNumber}张加载中",) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF111111)),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            modifier = Modifier.padding(top = contentTopPadding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp)
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = text,
                style = MaterialTheme.typography.bodySmall,
                color = Color.White.copy(alpha = 0.72f),
            )
        }
    }
}

/**
 * Shared top offset for the loading and error panes.
 */
private val contentTopPadding = 72.dp

/**
 * Draws the given request with FillWidth scaling and no loading or error slots; pageNumber only
 * feeds the content description.
 */
@Composable
internal fun ReaderStandardImageFallback(request: ImageRequest, pageNumber: Int, modifier: Modifier = Modifier) {
    AsyncImage(
        model = request,
        contentDescription = "第${pageNumber}张漫画图片",
        contentScale = ContentScale.FillWidth,
        modifier = Modifier.fillMaxSize(),
    )
}

@Composable
internal fun ReaderImageItem(
    imageUrl: String,
    pageNumber: Int,
    aspectRatio: Float?,
    onAspectRatioResolved: (pageNumber: Int, ratio: Float) -> Unit,
    highDpi: Boolean,
    modifier: Modifier = Modifier,
) {
    // State keyed by imageUrl is rebuilt for a new URL, so a new page starts with a fresh
    // RetryState and an unmeasured container.
    val coroutineScope = rememberCoroutineScope()
    val retryState = remember(imageUrl, coroutineScope) { RetryState(coroutineScope) }
    var containerSize by remember(imageUrl) { mutableStateOf(IntSize.Zero) }
    // Saveable, so a ratio learned from a decoded image survives state restoration rather than
    // falling back to FALLBACK_ASPECT_RATIO.
    var currentAspectRatio by rememberSaveable(imageUrl) {
        mutableFloatStateOf(aspectRatio ?: FALLBACK_ASPECT_RATIO)
    }
    val context = LocalContext.current

    // A non-null ratio from the caller overrides the current one; null keeps the last resolved
    // ratio.
    LaunchedEffect(aspectRatio) {
        if (aspectRatio != null) {
            currentAspectRatio = aspectRatio
        }
    }

    // Upscaled decode size for high-DPI zoom, limited to 8192 px per side and 8 MP in total;
    // null when it would not be at least as large as the container.
    val targetSize = remember(containerSize, highDpi) {
        // Example: a 1080x2400 container with highDpi gives 2160x4800; the 8192 cap leaves it
        // alone, while sqrt(8e6/10368000) gives about 0.8784, so the target is 1897x4216, which
        // covers the container.
        val scale = if (highDpi) 2f else 1f
        val width = containerSize.width * scale.toDouble()
        val height = containerSize.height * scale.toDouble()
        // Returns null when highDpi is off or before the first measurement, when containerSize is
        // still zero.
        if (scale <= 1.001f || width <= 0 || height <= 0) return@remember null

        val widthScale = min(1.0, 8192.0 / max(width, height))
        val pixelScale = min(1.0, sqrt(8_000_000.0 / (width * height)))
        val safeScale = min(widthScale, pixelScale)

        // If the caps shrink either side below the container, the sized decode is dropped and the
        // plain request is used.
        TargetSize(
            width = max(floor(width * safeScale).toInt(), 1),
            height = max(floor(height * safeScale).toInt(), 1),
        ).takeIf { it.width >= containerSize.width && it.height >= containerSize.height }
    }

    // Rebuilt whenever retryCount changes, and also handed to the error content.
    val standardRequest = remember(retryState.retryCount.intValue, imageUrl, context) {
        createImageRequest(context, imageUrl, retryState.retryCount.intValue, null)
    }
    // With no target size this is the same object as standardRequest.
    val request = remember(imageUrl, retryState.retryCount.intValue, context, targetSize, standardRequest) {
        if (targetSize == null) {
            standardRequest
        } else {
            createImageRequest(context, imageUrl, retryState.retryCount.intValue, targetSize)
        }
    }

    AspectRatioBox(
        currentAspectRatio,
        modifier
            .fillMaxWidth()
            .background(Color.Black),
    ) {
        // The first layout pass reports containerSize, which can yield a target size and swap the
        // model from the plain request to the sized one.
        SubcomposeAsyncImage(
            model = request,
            contentDescription = "第${pageNumber}张漫画图片",
            modifier = Modifier
                .fillMaxSize()
                .onSizeChanged { containerSize = it },
            contentScale = ContentScale.FillWidth,
            loading = { ReaderImagePlaceholder(pageNumber) },
            // A first failure is retried at once; a further one shows the retry button.
            error = readerImageErrorContent(targetSize, retryState, pageNumber, standardRequest),
            onError = { if (targetSize == null && !retryState.retrying.value) retryState.retry() },
            onSuccess = { state ->
                val size = state.painter.intrinsicSize
                if (size.width > 0f && size.height > 0f) {
                    // Images with a zero intrinsic side are skipped by the guard above, which
                    // keeps the ratio finite. For example, an 800x2400 image gives 0.333.
                    val ratio = size.width / size.height
                    currentAspectRatio = ratio
                    // Reports the ratio together with the page number so the caller can record it
                    // per page.
                    onAspectRatioResolved(pageNumber, ratio)
                }
            },
        )
    }
}
