/*
 * Holds the slot lambdas that Coil's SubcomposeAsyncImage runs for the success, loading and error
 * states on many screens. Each is kept in a public static final Function4, so every caller reuses
 * one instance. A lambda receives the image scope i, the painter state s, the Composer c and a
 * changed int r. It builds a bit mask through ComposeNodeHelper, then either redraws its slot or
 * tells the composer to skip the group. Success lambdas hand only the scope to
 * ImageContent.render, leaving every other argument null, 0f or false; loading and error lambdas
 * ignore the scope and call a screen's fallback composable, with null for loading and, in most
 * error slots, a fixed label.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import coil.compose.AsyncImagePainter;
import coil.compose.SubcomposeAsyncImageScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * 各页面 SubcomposeAsyncImage 使用的插槽 lambda（图片内容、加载中与加载失败占位）。
 */
public final class ComposableSlotLambdas {

    /**
     * The private constructor stops instances from being made; every member is a static field read
     * directly by the screens.
     */
    private ComposableSlotLambdas() {}

    /**
     * Success slot: redraws the loaded image only when the composer cannot prove that nothing it
     * depends on has changed, and otherwise skips the whole group.
     */
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    comicCustomImageLambda = (i, s, c, r) -> {
        // Builds the working mask from r, the scope i and the state s; every later bit test and
        // the value handed to render read this mask, so it must be computed first.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        // When bits 0x06 are both zero the mask says nothing yet about i, so the composer is asked
        // directly: 0x04 marks i as changed, 0x02 as unchanged. For example, a mask of 0x80 with
        // c.changed(i) false becomes 0x82. If either bit is already set, the extra slot comparison
        // is not made.
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        // Skipping needs bit 0 clear, bit 1 (i unchanged) set and bit 7 set, and the composer must
        // also allow skipping. With 0x82 and getSkipping true, control goes to skipToGroupEnd.
        // With 0x84 (i changed) the test sees 0x80, which is not 0x82, so the image is drawn
        // again; 0x83 also redraws because bit 0 is set.
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            // Tracing calls are made only while a trace is recording, so the common path pays just
            // this check.
            if (ComposerKt.isTraceInProgress()) {
                // The key and label passed here identify this particular lambda in a recorded
                // trace; they have no effect on what is drawn.
                ComposerKt.traceEventStart(-1794121965, flags, -1,
                        "com.sybevel.compose.ui.screens.comic.ComposableSingletons$ComicCustomScreenKt.lambda$-1794121965.<anonymous> (ComicCustomScreen.kt:469)");
            }
            // Only the three bits about i (mask 0x0e) are passed on as render's own changed value,
            // since i is the one argument here that is not a constant; for example 0x82 & 0x0e
            // gives 0x02, telling render that i is unchanged.
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            // Guarded by the same check as the start call, so an end event is emitted only while
            // tracing is on.
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        // Function4 must return a value, and Unit.INSTANCE is the Kotlin Unit result; the lambda's
        // real output is the UI emitted into c.
        return Unit.INSTANCE;
    };

    /**
     * Error slot: the body never reads i or s, so unlike the success slots it does not call
     * c.changed(i) before the skip test.
     */
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Error, Composer, Integer, Unit>
    comicCustomErrorLambda = (i, s, c, r) -> {
        // Uses the error-state variant of the mask builder because s is an AsyncImagePainter.State.Error here.
        int flags = ComposeNodeHelper.errorChangedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        // The skip test looks only at bits 0 and 7: it skips when the mask has 0x80 set and 0x01
        // clear and the composer allows skipping. A mask of 0x80 skips; 0x81 or 0x00 redraws the
        // fallback.
        if ((flags & 0x81) != 0x80 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-736008081, flags, -1,
                        "com.sybevel.compose.ui.screens.comic.ComposableSingletons$ComicCustomScreenKt.lambda$-736008081.<anonymous> (ComicCustomScreen.kt:466)");
            }
            // Draws this screen's fallback with a fixed failure label; 0x06 is the changed value
            // passed along with that constant argument.
            ComicCustomScreenKt.imageFallback("封面加载失败", c, 0x06);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        // Returns Unit whether the fallback was drawn or the group was skipped.
        return Unit.INSTANCE;
    };

    // ── ComicDetailScreen ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    comicDetailImageLambda = (i, s, c, r) -> {
        // Same mask, skip rule and render call as comicCustomImageLambda; only the trace key and
        // label tell the two apart.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1425807280, flags, -1,
                        "com.sybevel.compose.ui.screens.comic.ComposableSingletons$ComicDetailScreenKt.lambda$-1425807280.<anonymous> (ComicDetailScreen.kt:1947)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    /**
     * Loading slot: shows the fallback with a null label, so no text is shown while loading. s is
     * an AsyncImagePainter.State.Loading, hence stateChangedFlags.
     */
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading, Composer, Integer, Unit>
    comicDetailLoadingLambda = (i, s, c, r) -> {
        // The loading variant of the mask builder is used because s is a loading state here; as
        // with the error slots, i is not checked with c.changed.
        int flags = ComposeNodeHelper.stateChangedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x81) != 0x80 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2028276714, flags, -1,
                        "com.sybevel.compose.ui.screens.comic.ComposableSingletons$ComicDetailScreenKt.lambda$2028276714.<anonymous> (ComicDetailScreen.kt:1941)");
            }
            // Calls the same fallback composable as comicDetailErrorLambda, so the loading and
            // error slots on this screen differ only in the label argument.
            ComicDetailScreenKt.ComicImageFallback(null, c, 0x06);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    /**
     * Error slot for the detail screen, paired with the loading slot above; both leave the image
     * scope unused.
     */
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Error, Composer, Integer, Unit>
    comicDetailErrorLambda = (i, s, c, r) -> {
        int flags = ComposeNodeHelper.errorChangedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        // Same bit-0 and bit-7 skip test as the other error and loading slots: 0x80 with skipping
        // allowed jumps to the group end.
        if ((flags & 0x81) != 0x80 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(79925620, flags, -1,
                        "com.sybevel.compose.ui.screens.comic.ComposableSingletons$ComicDetailScreenKt.lambda$79925620.<anonymous> (ComicDetailScreen.kt:1944)");
            }
            // Passes a general image-failure label, while the cover slots on other screens pass a
            // cover-specific one.
            ComicDetailScreenKt.ComicImageFallback("图片加载失败", c, 0x06);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── ComicMoreScreen ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Error, Composer, Integer, Unit>
    comicMoreErrorLambda = (i, s, c, r) -> {
        // Error slot for the comic list screen; it is declared before its success slot, which does
        // not matter because each static field is initialised on its own.
        int flags = ComposeNodeHelper.errorChangedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x81) != 0x80 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-68232921, flags, -1,
                        "com.sybevel.compose.ui.screens.comic.ComposableSingletons$ComicMoreScreenKt.lambda$-68232921.<anonymous> (ComicMoreScreen.kt:619)");
            }
            // Uses the list screen's own fallback composable with the cover-failure label and the
            // same 0x06 changed value as the other labelled fallbacks.
            ComicMoreScreenKt.moreImageFallback("封面加载失败", c, 0x06);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    /**
     * Success slot for the same screen; its bit handling matches the other success slots,
     * including the c.changed(i) probe when bits 0x06 are empty.
     */
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    comicMoreImageLambda = (i, s, c, r) -> {
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1607090635, flags, -1,
                        "com.sybevel.compose.ui.screens.comic.ComposableSingletons$ComicMoreScreenKt.lambda$1607090635.<anonymous> (ComicMoreScreen.kt:622)");
            }
            // Passes only i's bits to render; the null, 0f and false arguments are constants, so
            // no change bits are sent for them.
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── community/ComicPostsScreen ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    comicPostsImageLambda = (i, s, c, r) -> {
        // Success slot for post images; a mask of 0x82 here with skipping allowed reuses the
        // previous composition, and any other value in bits 0x83 redraws.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1864377128, flags, -1,
                        "com.sybevel.compose.ui.screens.community.ComposableSingletons$ComicPostsScreenKt.lambda$-1864377128.<anonymous> (ComicPostsScreen.kt:582)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    /**
     * Although named as a placeholder, this takes an AsyncImagePainter.State.Error and uses the error mask
     * builder, so it fits the error slot type.
     */
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Error, Composer, Integer, Unit>
    comicPostsPlaceholderLambda = (i, s, c, r) -> {
        // The error-state mask builder is used because s has the error type, even though the field
        // is named as a placeholder.
        int flags = ComposeNodeHelper.errorChangedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x81) != 0x80 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1117672444, flags, -1,
                        "com.sybevel.compose.ui.screens.community.ComposableSingletons$ComicPostsScreenKt.lambda$1117672444.<anonymous> (ComicPostsScreen.kt:579)");
            }
            // ComicPostsImageFallback takes no label, so the changed value passed is 0 rather than
            // the 0x06 used where a label goes in.
            ComicPostsScreenKt.ComicPostsImageFallback(c, 0);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── ComicRankScreen ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    comicRankImageLambda = (i, s, c, r) -> {
        // Success slot for the ranking screen; bits 0x06 are filled from c.changed(i) only when
        // the incoming mask left them empty.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-662630179, flags, -1,
                        "com.sybevel.compose.ui.screens.comic.ComposableSingletons$ComicRankScreenKt.lambda$-662630179.<anonymous> (ComicRankScreen.kt:671)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Error, Composer, Integer, Unit>
    comicRankErrorLambda = (i, s, c, r) -> {
        // Error slot for the ranking screen; it never touches i, so only bits 0 and 7 decide
        // whether it may skip.
        int flags = ComposeNodeHelper.errorChangedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x81) != 0x80 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1957013561, flags, -1,
                        "com.sybevel.compose.ui.screens.comic.ComposableSingletons$ComicRankScreenKt.lambda$1957013561.<anonymous> (ComicRankScreen.kt:668)");
            }
            // Calls the ranking screen's own fallback with the cover-failure label; changing the
            // label also changes what every failed cover on this screen shows.
            ComicRankScreenKt.RankImageFallback("封面加载失败", c, 0x06);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── comment/CommentComponents ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    commentComponentsImageLambda = (i, s, c, r) -> {
        // First of two success slots for comment components; each keeps its own trace key, so they
        // stay separate fields despite equal bodies.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-428725204, flags, -1,
                        "com.sybevel.compose.ui.screens.comment.ComposableSingletons$CommentComponentsKt.lambda$-428725204.<anonymous> (CommentComponents.kt:684)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    /**
     * Second comment-components success slot; callers must pick the field that matches their use,
     * since only the trace identity differs.
     */
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    commentListImageLambda = (i, s, c, r) -> {
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1410157048, flags, -1,
                        "com.sybevel.compose.ui.screens.comment.ComposableSingletons$CommentComponentsKt.lambda$1410157048.<anonymous> (CommentComponents.kt:728)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── community/CommentDetailScreen ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    commentDetailImageLambda = (i, s, c, r) -> {
        // Success slot for comment detail images; it follows the same mask and render path as the
        // other success slots.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1316665408, flags, -1,
                        "com.sybevel.compose.ui.screens.community.ComposableSingletons$CommentDetailScreenKt.lambda$1316665408.<anonymous> (CommentDetailScreen.kt:671)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── community/CommunityAuthorAvatar ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    communityAuthorAvatarLambda = (i, s, c, r) -> {
        // Avatar success slot; with a mask that already has 0x04 set, the c.changed(i) call is
        // skipped and the avatar is always redrawn.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-254563079, flags, -1,
                        "com.sybevel.compose.ui.screens.community.ComposableSingletons$CommunityAuthorAvatarKt.lambda$-254563079.<anonymous> (CommunityAuthorAvatar.kt:63)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── community/CommunityImagePreviewDialog ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    communityImagePreviewLambda = (i, s, c, r) -> {
        // Success slot for the image preview dialog; render receives only the scope, so any sizing
        // comes from the surrounding SubcomposeAsyncImage call.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1510064516, flags, -1,
                        "com.sybevel.compose.ui.screens.community.ComposableSingletons$CommunityImagePreviewDialogKt.lambda$1510064516.<anonymous> (CommunityImagePreviewDialog.kt:227)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── community/CommunityTopicDirectory ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    communityTopicImageLambda = (i, s, c, r) -> {
        // Success slot for topic images; a mask of 0x80 plus c.changed(i) true becomes 0x84, which
        // fails the skip test and redraws.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1950681593, flags, -1,
                        "com.sybevel.compose.ui.screens.community.ComposableSingletons$CommunityTopicDirectoryKt.lambda$-1950681593.<anonymous> (CommunityTopicDirectory.kt:184)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── community/CreatePostScreen ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    createPostImageLambda = (i, s, c, r) -> {
        // Success slot for post-creation images; it is one of two on this screen.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1550666852, flags, -1,
                        "com.sybevel.compose.ui.screens.community.ComposableSingletons$CreatePostScreenKt.lambda$-1550666852.<anonymous> (CreatePostScreen.kt:528)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    /**
     * Second success slot on the post-creation screen, kept apart from createPostImageLambda by
     * its trace key.
     */
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    createPostDetailLambda = (i, s, c, r) -> {
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2034963509, flags, -1,
                        "com.sybevel.compose.ui.screens.community.ComposableSingletons$CreatePostScreenKt.lambda$-2034963509.<anonymous> (CreatePostScreen.kt:825)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── help/FeedbackDetailScreen ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    feedbackDetailImageLambda = (i, s, c, r) -> {
        // Success slot for feedback detail images; it follows the same bit steps as the other
        // success slots.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2123310378, flags, -1,
                        "com.sybevel.compose.ui.screens.help.ComposableSingletons$FeedbackDetailScreenKt.lambda$-2123310378.<anonymous> (FeedbackDetailScreen.kt:477)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    /**
     * Loading slot for feedback detail; it uses the loading-state mask builder and never calls
     * c.changed, since the body ignores i.
     */
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading, Composer, Integer, Unit>
    feedbackDetailLoadingLambda = (i, s, c, r) -> {
        int flags = ComposeNodeHelper.stateChangedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x81) != 0x80 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1423194224, flags, -1,
                        "com.sybevel.compose.ui.screens.help.ComposableSingletons$FeedbackDetailScreenKt.lambda$1423194224.<anonymous> (FeedbackDetailScreen.kt:471)");
            }
            // A null label makes this the plain loading look; the error slot below reuses the same
            // fallback with text.
            FeedbackDetailScreenKt.FeedbackDetailImageFallback(null, c, 0x06);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    /**
     * Error slot for feedback detail, sharing its fallback composable with the loading slot above.
     */
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Error, Composer, Integer, Unit>
    feedbackDetailErrorLambda = (i, s, c, r) -> {
        int flags = ComposeNodeHelper.errorChangedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x81) != 0x80 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1424877562, flags, -1,
                        "com.sybevel.compose.ui.screens.help.ComposableSingletons$FeedbackDetailScreenKt.lambda$1424877562.<anonymous> (FeedbackDetailScreen.kt:474)");
            }
            // Passes a short failure label with the usual 0x06 changed value; only the label
            // separates this from the loading state.
            FeedbackDetailScreenKt.FeedbackDetailImageFallback("加载失败", c, 0x06);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── help/FeedbackScreen ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    feedbackImageLambda = (i, s, c, r) -> {
        // Success slot for the feedback screen; a mask of 0x83 redraws even if i is unchanged,
        // because bit 0 is set.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2091577867, flags, -1,
                        "com.sybevel.compose.ui.screens.help.ComposableSingletons$FeedbackScreenKt.lambda$2091577867.<anonymous> (FeedbackScreen.kt:589)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── home/HomeScreen ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    homeImageLambda = (i, s, c, r) -> {
        // Success slot for the home screen, paired below with error and loading slots that share
        // one fallback composable.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1577427112, flags, -1,
                        "com.sybevel.compose.ui.screens.home.ComposableSingletons$HomeScreenKt.lambda$-1577427112.<anonymous> (HomeScreen.kt:890)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    /**
     * Home error slot; it skips only when bits 0x81 read exactly 0x80 and the composer allows
     * skipping.
     */
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Error, Composer, Integer, Unit>
    homeErrorLambda = (i, s, c, r) -> {
        int flags = ComposeNodeHelper.errorChangedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x81) != 0x80 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-37049420, flags, -1,
                        "com.sybevel.compose.ui.screens.home.ComposableSingletons$HomeScreenKt.lambda$-37049420.<anonymous> (HomeScreen.kt:887)");
            }
            // The cover-failure label is passed here, whereas the home loading slot passes null to
            // the same fallback.
            HomeScreenKt.homeImageFallback("封面加载失败", c, 0x06);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    /**
     * Home loading slot; it is declared last of the three but is independent of the order of the
     * fields.
     */
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading, Composer, Integer, Unit>
    homeLoadingLambda = (i, s, c, r) -> {
        int flags = ComposeNodeHelper.stateChangedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x81) != 0x80 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1724213630, flags, -1,
                        "com.sybevel.compose.ui.screens.home.ComposableSingletons$HomeScreenKt.lambda$1724213630.<anonymous> (HomeScreen.kt:884)");
            }
            // Same homeImageFallback as the error slot with a null label, so the loading and
            // failed states share one layout.
            HomeScreenKt.homeImageFallback(null, c, 0x06);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── invite/InviteScreen ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    inviteImageLambda = (i, s, c, r) -> {
        // Success slot for the invite screen; nothing here depends on the state s beyond its part
        // in building the mask.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1150192079, flags, -1,
                        "com.sybevel.compose.ui.screens.invite.ComposableSingletons$InviteScreenKt.lambda$1150192079.<anonymous> (InviteScreen.kt:969)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── message/MessageScreen ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    messageImageLambda = (i, s, c, r) -> {
        // Success slot for the message screen; its skip rule and render arguments match every
        // other success slot in this class.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-806315559, flags, -1,
                        "com.sybevel.compose.ui.screens.message.ComposableSingletons$MessageScreenKt.lambda$-806315559.<anonymous> (MessageScreen.kt:772)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── mine/MineScreen ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    mineImageLambda = (i, s, c, r) -> {
        // Success slot for the profile screen; the render call sees only i's bits, for example
        // 0x02 when the scope is unchanged.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-861017787, flags, -1,
                        "com.sybevel.compose.ui.screens.mine.ComposableSingletons$MineScreenKt.lambda$-861017787.<anonymous> (MineScreen.kt:607)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };

    // ── notice/NoticeScreen ──
    public static final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>
    noticeImageLambda = (i, s, c, r) -> {
        // Success slot for the notice screen and the last field in the class; as in every success
        // slot, a redraw passes the scope to ImageContent.render and a skip ends the group.
        int flags = ComposeNodeHelper.changedFlags(r, i, "$this$SubcomposeAsyncImage", s, "it");
        if ((flags & 0x06) == 0) flags |= c.changed(i) ? 0x04 : 0x02;
        if ((flags & 0x83) != 0x82 || !c.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2062022257, flags, -1,
                        "com.sybevel.compose.ui.screens.notice.ComposableSingletons$NoticeScreenKt.lambda$-2062022257.<anonymous> (NoticeScreen.kt:224)");
            }
            ImageContent.render(i, null, null, null, null, null, 0f, null, false, c, flags & 0x0e);
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        } else c.skipToGroupEnd();
        return Unit.INSTANCE;
    };
}
