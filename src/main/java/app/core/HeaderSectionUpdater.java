/*
 * Recomposition callback for the header section of the mine screen. It stores every argument of
 * one MineScreenKt.mineHeaderSection call and, when Compose invokes it with a composer, repeats
 * that call with the same values. Nothing is recomputed, so the header redraws with the profile,
 * flags and click handlers captured at construction.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class HeaderSectionUpdater implements Function2 {

    public final UserProfile userProfile;
    public final boolean readSendMessages;
    public final boolean phoneNumberExpanded;
    public final Function0 onCameraClick;
    public final Function0 onSettingsClick;
    public final int filesMessageId;
    public final Function0 onProfileClick;
    public final Function0 onCardBalanceClick;
    public final Function0 locationId;
    public final Modifier modifier;
    /**
     * Used by invoke as the caller's changed-flags value: it is ORed with 1 and passed through
     * updateChangedFlags.
     */
    public final int index;

    public HeaderSectionUpdater(UserProfile userProfile, boolean readSendMessages, boolean phoneNumberExpanded, Function0 onCameraClick, Function0 onSettingsClick, int filesMessageId, Function0 onProfileClick, Function0 onCardBalanceClick, Function0 locationId, Modifier modifier, int index) {
        super();
        this.userProfile = userProfile;
        this.readSendMessages = readSendMessages;
        this.phoneNumberExpanded = phoneNumberExpanded;
        this.onCameraClick = onCameraClick;
        this.onSettingsClick = onSettingsClick;
        this.filesMessageId = filesMessageId;
        this.onProfileClick = onProfileClick;
        this.onCardBalanceClick = onCardBalanceClick;
        this.locationId = locationId;
        this.modifier = modifier;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer)composerArg;
        ((Number)changedArg).intValue();
        int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.index | 1);
        // Arguments go through in constructor order, with the composer and the computed flags
        // appended last.
        MineScreenKt.mineHeaderSection(this.userProfile, this.readSendMessages, this.phoneNumberExpanded, this.onCameraClick, this.onSettingsClick, this.filesMessageId, this.onProfileClick, this.onCardBalanceClick, this.locationId, this.modifier, composer, changedFlags);
        return Unit.INSTANCE;
    }
}
