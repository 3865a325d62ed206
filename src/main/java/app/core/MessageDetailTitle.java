/*
 * A Compose content lambda that draws the message detail dialog's title from the captured
 * ActivityItem. A blank title, meaning empty or whitespace only, falls back to a fixed default
 * label. The text is semi-bold, limited to two lines, and uses the theme's titleLarge style.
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
import kotlin.text.StringsKt;

public final class MessageDetailTitle implements Function2 {
    public final ActivityItem $item;

    public MessageDetailTitle(ActivityItem activityItem) {
        this.$item = activityItem;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = ((Number) obj2).intValue();
        // The group is skipped only when the low two bits of the change mask equal 2 and the
        // composer reports it can skip; any other mask redraws the title.
        if ((intValue & 3) != 2 || !composer.getSkipping()) {
            // Trace markers are emitted only while a composition trace is active, and each start
            // is paired with the end below.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(211980641, intValue, -1, "com.sybevel.compose.ui.screens.message.MessageDetailDialog.<anonymous> (MessageScreen.kt:575)");
            }
            String title = this.$item.getTitle();
            if (StringsKt.isBlank(title)) {
                title = "消息详情";
            }
            // The typography is read through the composer, so the title follows the current
            // MaterialTheme.
            TextStyle titleLarge = MaterialTheme.INSTANCE.getTypography(composer, MaterialTheme.$stable).getTitleLarge();
            TextKt.Text__4IGK_g(title, null, 0L, 0L, null, FontWeight.Companion.getSemiBold(), null, 0L, null, null, 0L, 2, false, 2, 0, null, titleLarge, composer, 196608, 3120, 55262);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return Unit.INSTANCE;
            }
            return Unit.INSTANCE;
        }
        composer.skipToGroupEnd();
        return Unit.INSTANCE;
    }
}
