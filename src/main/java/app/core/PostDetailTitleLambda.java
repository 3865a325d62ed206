/*
 * Compose lambda, shared through the single INSTANCE, that draws a fixed Chinese title in
 * semi-bold with the theme's titleMedium text style. It takes the Composer and an int of change
 * flags as its two arguments, and every path returns Unit.
 */
package app.core;

import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.style.TextOverflow;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PostDetailTitleLambda implements Function2 {
    public static final PostDetailTitleLambda INSTANCE = new PostDetailTitleLambda();

    @Override
    public Object invoke(Object arg1, Object arg2) {
        Composer composer = (Composer) arg1;
        int flags = ((Number) arg2).intValue();
        int mask = 3;
        // The group is skipped without drawing only when the low two bits equal 2 (for example
        // flags 6: 6 & 3 = 2) and the composer also permits skipping.
        if ((flags & mask) == 2) {
            if (composer.getSkipping()) {
                composer.skipToGroupEnd();
                return Unit.INSTANCE;
            }
        }
        // The trace start here and the trace end below are each guarded by the same check, so they
        // stay paired.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1219580885, flags, -1, "com.sybevel.compose.ui.screens.community.ComposableSingletons$PostDetailScreenKt.lambda$-1219580885.<anonymous> (PostDetailScreen.kt:217)");
        }
        String title = "帖子详情";
        FontWeight semiBold = FontWeight.Companion.getSemiBold();
        MaterialTheme materialTheme = MaterialTheme.INSTANCE;
        int stable = MaterialTheme.$stable;
        TextStyle titleMedium = materialTheme.getTypography(composer, stable).getTitleMedium();
        TextKt.Text__4IGK_g(title, null, 0L, 0L, null, semiBold, null, 0L, null, null, 0L, 2, false, 1, 0, null, titleMedium, composer, 196614, 3120, 55262);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
