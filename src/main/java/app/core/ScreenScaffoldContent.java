/*
 * Holds every argument of one call to ComicReaderScreenKt.scaffold and repeats that call when
 * invoked with a composer, so the reader screen's scaffold can be recomposed on its own. The
 * constructor and fields keep the same order as the call's arguments, and invoke copies each field
 * into a local before passing it along. The four stored change masks are run through Compose's
 * updateChangedFlags before the call.
 */
package app.core;

import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

/**
 * Implements Function2 so the runtime can call it with a composer and an int.
 */
public final class ScreenScaffoldContent implements Function2 {
    public final ReaderUiState readerState;
    public final ReaderDisplaySettings uiState;
    public final ReadConfig actions;
    public final SnackbarHostState snackbarHostState;
    public final Function0 onBack;
    public final Function0 onRefresh;
    public final Function0 onShare;
    public final Function0 onReport;
    public final Function0 onFollow;
    public final Function0 onMute;
    public final Function0 onClose;
    public final Function1 onItemClick;
    public final Function1 onTagClick;
    public final Function1 onUserClick;
    public final Function2 content;
    public final Function0 onRetry;
    public final Function0 onDismiss;
    public final Function4 body;
    public final Function1 onSearch;
    public final Function2 header;
    public final Function1 onSelect;
    public final Function1 onChange;
    public final Function0 onCreate;
    public final Function0 onEdit;
    public final Function0 onDelete;
    public final Function0 onLike;
    public final Function1 onLoad;
    public final Function1 onResult;
    public final Function1 onWarn;
    public final Function1 bottomBar;
    public final Modifier modifier;
    /**
     * Four masks are needed because the call passes thirty-one values besides the composer, and
     * each Compose change mask covers at most ten parameters: 10 + 10 + 10 + 1.
     */
    public final int changed;
    public final int changed1;
    public final int changed2;
    public final int changed3;

    /**
     * Many parameters share a type, with thirteen Function0 and ten Function1 values. Swapping two
     * of them still compiles but wires the wrong callback to the screen, so keep this order
     * matched with the scaffold's parameter list.
     */
    public ScreenScaffoldContent(ReaderUiState readerState, ReaderDisplaySettings uiState, ReadConfig actions, SnackbarHostState snackbarHostState, Function0 onBack, Function0 onRefresh, Function0 onShare, Function0 onReport, Function0 onFollow, Function0 onMute, Function0 onClose, Function1 onItemClick, Function1 onTagClick, Function1 onUserClick, Function2 content, Function0 onRetry, Function0 onDismiss, Function4 body, Function1 onSearch, Function2 header, Function1 onSelect, Function1 onChange, Function0 onCreate, Function0 onEdit, Function0 onDelete, Function0 onLike, Function1 onLoad, Function1 onResult, Function1 onWarn, Function1 bottomBar, Modifier modifier, int changed, int changed1, int changed2, int changed3) {
        this.readerState = readerState;
        this.uiState = uiState;
        this.actions = actions;
        this.snackbarHostState = snackbarHostState;
        this.onBack = onBack;
        this.onRefresh = onRefresh;
        this.onShare = onShare;
        this.onReport = onReport;
        this.onFollow = onFollow;
        this.onMute = onMute;
        this.onClose = onClose;
        this.onItemClick = onItemClick;
        this.onTagClick = onTagClick;
        this.onUserClick = onUserClick;
        this.content = content;
        this.onRetry = onRetry;
        this.onDismiss = onDismiss;
        this.body = body;
        this.onSearch = onSearch;
        this.header = header;
        this.onSelect = onSelect;
        this.onChange = onChange;
        this.onCreate = onCreate;
        this.onEdit = onEdit;
        this.onDelete = onDelete;
        this.onLike = onLike;
        this.onLoad = onLoad;
        this.onResult = onResult;
        this.onWarn = onWarn;
        this.bottomBar = bottomBar;
        this.modifier = modifier;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
        this.changed3 = changed3;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        ReaderUiState readerUiState = this.readerState;
        ReaderDisplaySettings readerDisplaySettings = this.uiState;
        ReadConfig readConfig = this.actions;
        SnackbarHostState snackbarHostState = this.snackbarHostState;
        Function0 onBack = this.onBack;
        Function0 onRefresh = this.onRefresh;
        Function0 onShare = this.onShare;
        Function0 onReport = this.onReport;
        Function0 onFollow = this.onFollow;
        Function0 onMute = this.onMute;
        Function0 onClose = this.onClose;
        Function1 onItemClick = this.onItemClick;
        Function1 onTagClick = this.onTagClick;
        Function1 onUserClick = this.onUserClick;
        Function2 content = this.content;
        Function0 onRetry = this.onRetry;
        Function0 onDismiss = this.onDismiss;
        Function4 body = this.body;
        Function1 onSearch = this.onSearch;
        Function2 header = this.header;
        Function1 onSelect = this.onSelect;
        Function1 onChange = this.onChange;
        Function0 onCreate = this.onCreate;
        Function0 onEdit = this.onEdit;
        Function0 onDelete = this.onDelete;
        Function0 onLike = this.onLike;
        Function1 onLoad = this.onLoad;
        Function1 onResult = this.onResult;
        Function1 onWarn = this.onWarn;
        Function1 bottomBar = this.bottomBar;
        Modifier modifier = this.modifier;
        // Only the first mask gets its lowest bit set before normalizing. The other three pass
        // through updateChangedFlags as stored.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        int updateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changed2);
        int updateChangedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.changed3);
        // Arguments go out in the same order as the fields, with the composer placed after
        // modifier and before the four masks.
        ComicReaderScreenKt.scaffold(readerUiState, readerDisplaySettings, readConfig, snackbarHostState, onBack, onRefresh, onShare, onReport, onFollow, onMute, onClose, onItemClick, onTagClick, onUserClick, content, onRetry, onDismiss, body, onSearch, header, onSelect, onChange, onCreate, onEdit, onDelete, onLike, onLoad, onResult, onWarn, bottomBar, modifier, composer, updateChangedFlags, updateChangedFlags2, updateChangedFlags3, updateChangedFlags4);
        // The scaffold draws into the composer, so the lambda's result is always Unit.
        return Unit.INSTANCE;
    }
}
