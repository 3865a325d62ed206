/*
 * Builds the top of a profile card: a cropped, darkened cover image, a follow button in its
 * top-right corner and an avatar circle overlapping the cover's bottom edge, then nickname and
 * short ID lines. The viewingSelf and isBlocked flags are passed down to each interactive piece.
 * The follow button and the avatar badge are enabled, and the badge takes the primary colour, only
 * when viewing someone else who is not blocked. On one's own profile a dark circular overlay is
 * also drawn over the avatar.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.ProfileHeroCardBody(
    user: UserProfile2,
    viewingSelf: Boolean,
    isBlocked: Boolean,
    onProfileFollowClick: () -> Unit,
    onAvatarBadgeClick: () -> Unit
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        ProfileBackgroundAvatar(
            user,
            viewingSelf,
            isBlocked,
            onProfileFollowClick,
            onAvatarBadgeClick
        )
        // A blank nickname, or one containing "[lang:", falls back to the unset-nickname label, so
        // "[lang:x]" shows "未设置昵称".
        val nickname = user.nickname.takeUnless { it.isBlank() || it.contains("[lang:") } ?: "未设置昵称"
        UserInfo(
            modifier = Modifier.padding(horizontal = 20.dp),
            avatar = user.avatarUrl,
            nickname = nickname
        )
        // A non-blank short ID is prefixed, so "a1b2" shows "短 ID a1b2"; a blank one shows the
        // not-generated text, kept to one ellipsized line.
        Text(
            text = user.shortId.takeIf { it.isNotBlank() }?.let { "短 ID $it" }
                ?: "短 ID 未生成",
            modifier = Modifier.padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 18.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
private fun ColumnScope.ProfileBackgroundAvatar(
    user: UserProfile2,
    viewingSelf: Boolean,
    isBlocked: Boolean,
    onProfileFollowClick: () -> Unit,
    onAvatarBadgeClick: () -> Unit
) {
    // The box is 42 dp taller than the 148 dp cover, so the 104 dp avatar at the bottom centre
    // spans 86 to 190 dp and overlaps the cover by 62 dp.
    Box(modifier = Modifier
        .fillMaxWidth()
        .height(190.dp)
    ) {
        RemoteImage(
            url = user.backgroundUrl,
            description = "背景图",
            iconImageVector = Icons.Outlined.Image,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .height(148.dp)
                .clip(RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp))
        )
        // Drawn after the image with the same size, so it tints the cover with 22% black.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(148.dp)
            .background(Color.Black.copy(alpha = 0.22f))
        )
        val color = MaterialTheme.colorScheme
        // Drawn after the scrim so it stays above it; as a BoxScope extension it aligns itself to
        // the top-right corner.
        ProfileFollowButton(
            isBlocked = isBlocked,
            viewingSelf = viewingSelf,
            onClick = onProfileFollowClick
        )
        // Avatar circle with its badge and overlay, anchored at the bottom of the cover
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .size(104.dp),
            contentAlignment = Alignment.Center
        ) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                shape = CircleShape,
                color = color.surface,
                tonalElevation = 3.dp
            ) {
                AvatarBadge(user = user)
            }
            // Sits at the avatar's bottom-right; its click is disabled under the same condition
            // that disables the follow button.
            StatusBadge(
                color = color.primary,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(34.dp)
                    .clickable(enabled = !viewingSelf && !isBlocked,
                        onClick = onAvatarBadgeClick),
                viewingSelf = viewingSelf,
                isBlocked = isBlocked
            )
            // Drawn last so the 42% black overlay covers both the avatar and the badge.
            if (viewingSelf) {
                ProfileCoverActionOverlay()
            }
        }
    }
}

@Composable
private fun BoxScope.ProfileFollowButton(
    isBlocked: Boolean,
    viewingSelf: Boolean,
    onClick: () -> Unit
) {
    // Padding follows the alignment, insetting the button 12 dp from the top and right edges.
    FilledTonalButton(
        modifier = Modifier
            .align(alignment = Alignment.TopEnd)
            .padding(12.dp),
        enabled = !viewingSelf && !isBlocked,
        onClick = onClick
    ) {
        // The label depends only on isBlocked; the disabled state when viewing oneself comes from
        // enabled above.
        FollowButtonGallery(isBlocked = isBlocked)
    }
}

@Composable
private fun StatusBadge(
    modifier: Modifier,
    viewingSelf: Boolean,
    isBlocked: Boolean,
    color: Color
) {
    // The passed colour is used only for an active badge; otherwise the badge falls back to
    // surfaceVariant.
    Surface(
        modifier = modifier,
        shape = CircleShape,
        color = if (viewingSelf.not() && !isBlocked) color else MaterialTheme.colorScheme.surfaceVariant,
        content = { AvatarBadgeContent(viewingSelf = viewingSelf, isBlocked = isBlocked) }
    )
}

@Composable
private fun BoxScope.ProfileCoverActionOverlay() {
    // matchParentSize fits the overlay to the avatar box without changing that box's measured
    // size, and the clip keeps the tint inside the circle.
    Surface(
        modifier = Modifier
            .matchParentSize()
            .clip(CircleShape),
        shape = CircleShape,
        color = Color.Black.copy(alpha = 0.42f),
        content = { ProfileCoverActionOverlayContent() }
    )
}
