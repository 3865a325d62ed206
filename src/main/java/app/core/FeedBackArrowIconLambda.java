/*
 * Provides, through one shared instance, a composable slot that draws the auto-mirrored outlined
 * back arrow with a fixed content description, emitting trace start and end events around it only
 * while tracing is active.
 */
package app.core;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.outlined.ArrowBackKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FeedBackArrowIconLambda implements Function2<Composer, Integer, Unit> {
    public static final FeedBackArrowIconLambda INSTANCE = new FeedBackArrowIconLambda();

    @Override
    public Unit invoke(Composer composer, Integer num) {
        // Converts the boxed flags to an int and hands back Unit to satisfy Function2.
        invoke(composer, num.intValue());
        return Unit.INSTANCE;
    }

    private void invoke(Composer composer, int i) {
        // When the low two bits read 2 and the composer is skipping, inputs are unchanged and the
        // icon is not re-emitted.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1176600169, i, -1, "com.sybevel.compose.ui.screens.community.ComposableSingletons$CommunityFeedScreenKt.lambda$-1176600169.<anonymous> (CommunityFeedScreen.kt:122)");
        }
        IconKt.Icon_ww6aTOc(ArrowBackKt.getArrowBack(Icons.AutoMirrored.Outlined.INSTANCE), "返回", null, 0L, composer, 48, 12);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
