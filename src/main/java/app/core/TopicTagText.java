/*
 * Composable content that shows one topic tag as a single line of text prefixed with "# ", using
 * the theme's labelMedium style.
 */
package app.core;

import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.style.TextOverflow;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TopicTagText implements Function2 {
    public final String tag;

    public TopicTagText(String tag) {
        this.tag = tag;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = ((Number) obj2).intValue();
        // When the low two bits of the change mask equal 2 and the composer allows skipping, the
        // body is skipped and the earlier output is kept.
        if ((intValue & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-206223347, intValue, -1, "com.sybevel.compose.ui.screens.community.TopicTag.<anonymous> (TopicDetailHeader.kt:167)");
            }
            // A tag of "news" yields the text "# news".
            String concat = ComposeNodeHelper.INSTANCE.joinText("# ", this.tag);
            Modifier padding_VpY3zN4 = PaddingKt.padding_VpY3zN4(Modifier.Companion, 7f, 3f);
            TextStyle labelMedium = MaterialTheme.INSTANCE.getTypography(composer, MaterialTheme.$stable).getLabelMedium();
            int ellipsis_gIe3tQ8 = 2;
            // Besides the text, padding, overflow value 2, softWrap false, one line and the style,
            // the other arguments are placeholders. The last three integers are Compose masks
            // passed as given.
            TextKt.Text__4IGK_g(concat, padding_VpY3zN4, 0L, 0L, null, null, null, 0L, null, null, 0L, ellipsis_gIe3tQ8, false, 1, 0, null, labelMedium, composer, 48, 3120, 55292);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
