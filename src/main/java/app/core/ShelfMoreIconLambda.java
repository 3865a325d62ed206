/*
 * Composable block that draws the outlined vertical-more icon with an empty content description.
 * It skips its work when Compose reports nothing changed, and wraps the drawing in trace events
 * while tracing is on.
 */
package app.core;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.outlined.MoreVertKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ShelfMoreIconLambda implements Function2 {
    public static final ShelfMoreIconLambda INSTANCE = new ShelfMoreIconLambda();

    @Override
    public final Object invoke(Object composer, Object i) {
        Composer composer2 = (Composer) composer;
        int changed = ((Number) i).intValue();
        // The low two bits of changed equal 2 when no input changed; the group is skipped only
        // then, and only if the composer allows skipping.
        if ((changed & 3) == 2 && composer2.getSkipping()) {
            composer2.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1362207195, changed, -1, "com.sybevel.compose.ui.screens.shelf.ComposableSingletons$ShelfComponentsKt.lambda$1362207195.<anonymous> (ShelfComponents.kt:722)");
            }
            IconKt.Icon_ww6aTOc(MoreVertKt.getMoreVert(Icons.Outlined.INSTANCE), "", null, 0L, composer2, 48, 12);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
