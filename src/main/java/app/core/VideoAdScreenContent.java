/*
 * Holds the arguments of one ScreenContent.show call and repeats that call when invoked with a
 * composer, so that screen can be recomposed on its own. The fields mirror the call's parameter
 * order and are copied to locals. They are then passed along with the composer and two normalized
 * change masks.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public final class VideoAdScreenContent implements Function2 {
    public final ReaderUiState uiState;
    public final ReadConfig actions;
    public final TimestampedState effects;
    public final boolean enabled;
    public final Function0 onBack;
    public final Function1 onSelect;
    public final Function2 onSubmit;
    public final Function0 onClose;
    public final Function0 onRetry;
    public final Function4 content;
    public final Function1 onItemClick;
    public final Function2 header;
    public final Function1 onPlay;
    public final Function1 onError;
    public final Modifier modifier;
    /**
     * Two masks cover the fifteen values passed besides the composer, since each Compose mask
     * holds at most ten parameters.
     */
    public final int changed;
    public final int changed1;

    /**
     * Several parameters share a type, for example three Function0 and four Function1 values. A
     * reorder therefore still compiles but routes callbacks wrongly, so keep the order matched
     * with show.
     */
    public VideoAdScreenContent(ReaderUiState uiState, ReadConfig actions, TimestampedState effects, boolean enabled, Function0 onBack, Function1 onSelect, Function2 onSubmit, Function0 onClose, Function0 onRetry, Function4 content, Function1 onItemClick, Function2 header, Function1 onPlay, Function1 onError, Modifier modifier, int changed, int changed1) {
        this.uiState = uiState;
        this.actions = actions;
        this.effects = effects;
        this.enabled = enabled;
        this.onBack = onBack;
        this.onSelect = onSelect;
        this.onSubmit = onSubmit;
        this.onClose = onClose;
        this.onRetry = onRetry;
        this.content = content;
        this.onItemClick = onItemClick;
        this.header = header;
        this.onPlay = onPlay;
        this.onError = onError;
        this.modifier = modifier;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        ReaderUiState readerUiState = this.uiState;
        ReadConfig readConfig = this.actions;
        TimestampedState timestampedState = this.effects;
        boolean enabled = this.enabled;
        Function0 onBack = this.onBack;
        Function1 onSelect = this.onSelect;
        Function2 onSubmit = this.onSubmit;
        Function0 onClose = this.onClose;
        Function0 onRetry = this.onRetry;
        Function4 content = this.content;
        Function1 onItemClick = this.onItemClick;
        Function2 header = this.header;
        Function1 onPlay = this.onPlay;
        Function1 onError = this.onError;
        Modifier modifier = this.modifier;
        // Only the first mask gets its lowest bit set before normalizing. The second is normalized
        // as stored, inside the call's argument list.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        ScreenContent.show(readerUiState, readConfig, timestampedState, enabled, onBack, onSelect, onSubmit, onClose, onRetry, content, onItemClick, header, onPlay, onError, modifier, composer, updateChangedFlags, RecomposeScopeImplKt.updateChangedFlags(this.changed1));
        // Always returns Unit, since show draws into the composer.
        return Unit.INSTANCE;
    }
}
