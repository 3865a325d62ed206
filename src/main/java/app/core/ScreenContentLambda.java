/*
 * Emits one of many small pieces of screen UI, picked by the integer given at construction and run
 * each time the composition calls invoke with a Composer and a changed-flags value. Each case
 * either builds a top app bar whose title comes from a shared holder and whose actions slot is
 * another remembered lambda wrapping the same callback, or emits an icon button, text button or
 * filled button that calls that callback when tapped. The app-bar cases 6, 8, 14 and the default
 * case create a nested ScreenContentLambda with index 5, 7, 13 or 23, so one instance leads to a
 * second instance of this class. Case 0 does the same through ScreenActionLambda with index 29.
 * The index and callback are fixed once the object is built.
 */
package app.core;

import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.ButtonDefaults;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.TopAppBarDefaults;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Composable slot bodies (app bars, icon buttons, dialog buttons) for several screens, chosen by index.
public final class ScreenContentLambda implements Function2 {
    /**
     * Chooses which case invoke runs; 0 to 23 have their own case, and any other value, including
     * negatives and 24 upward, falls to the default VIP center app bar.
     */
    public final int index;
    /**
     * Handed unchanged to the emitted button as its click handler, or passed into the nested
     * actions lambda in the app-bar cases, so a tap on the inner action icon calls this same
     * function.
     */
    public final Function0 onClick;

    /**
     * The callback comes first and the index second, the reverse of the field order; nested
     * instances below follow this order, for example new ScreenContentLambda(this.onClick, 5).
     */
    public ScreenContentLambda(Function0 function, int i) {
        this.index = i;
        this.onClick = function;
    }

    /**
     * Takes the Composer and an Integer of changed flags as untyped objects; a non-Composer or
     * non-Number argument ends in a ClassCastException. Every case returns Unit.INSTANCE, so
     * callers get no other result.
     */
    @Override
    public final Object invoke(Object composerObj, Object flagsObj) {
        // No case falls through: each case ends in its own return.
        switch (this.index) {
            case 0:
                // The same two casts open every case, so the argument types don't depend on the
                // index.
                Composer $composer = (Composer) composerObj;
                int $changed = ((Number) flagsObj).intValue();
                // The body runs unless the low two bits of the flags equal 2 and the composer
                // reports it may skip. For flags 6, 6 & 3 is 2, so a skipping composer jumps past
                // the group; for flags 1, 1 & 3 is 1, so the body always runs.
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    // Tracing is opt-in; traceEventStart here and traceEventEnd below are paired
                    // inside the same branch, so a skipped call records neither.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1811170792, $changed, -1, "com.sybevel.compose.ui.screens.community.PickComicForPostScreen.<anonymous> (PickComicForPostScreen.kt:138)");
                    }
                    // The title slot is shared content read from PickComicAppBarSlots.title and
                    // cast to the two-argument function type the app bar takes.
                    Function2 function2Title = (Function2) PickComicAppBarSlots.title;
                    // The actions slot is remembered under this key at this call site, with
                    // ScreenActionLambda index 29 carrying the same onClick. The object stays
                    // stable across recompositions instead of changing on every pass.
                    ComposableLambda actionsContent = ComposableLambdaKt.rememberComposableLambda(-2128266270, true, new ScreenActionLambda(this.onClick, 29), $composer, 54);
                    TopAppBarDefaults appBarDefaults = TopAppBarDefaults.INSTANCE;
                    MaterialTheme theme = MaterialTheme.INSTANCE;
                    int i = MaterialTheme.$stable;
                    // Unlike the other app bars, which pass null for colors and keep the defaults,
                    // this one builds a color set whose first color is the theme's surface color
                    // read from the current composer. The remaining four colors are passed as 0L.
                    AppBarKt.TopAppBar_GHTll3U(function2Title, null, actionsContent, null, 0.0f, null, appBarDefaults.topAppBarColors_zjMxDiM(theme.getColorScheme($composer, i).getSurface_0d7_KjU(), 0L, 0L, 0L, 0L, $composer, TopAppBarDefaults.$stable << 15, 30), null, $composer, 390, 186);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // Skipping keeps the slot table in step by moving past the group's content
                    // instead of emitting it again.
                    $composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Post detail screen: an icon button whose icon comes from PostDetailIconSlot.icon and
            // whose tap calls onClick.
            case 1:
                Composer $composer2 = (Composer) composerObj;
                int $changed2 = ((Number) flagsObj).intValue();
                if (($changed2 & 3) != 2 || !$composer2.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-310739667, $changed2, -1, "com.sybevel.compose.ui.screens.community.PostDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PostDetailScreen.kt:226)");
                    }
                    Function0 function0 = this.onClick;
                    ComposableLambda icon = PostDetailIconSlot.icon;
                    // Only the click handler and the icon content are given; the nulls and false
                    // take the button's defaults for its other parameters.
                    IconButtonKt.IconButton(function0, null, false, null, null, (Function2) icon, $composer2, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Profile screen icon button; same shape as case 1 but with its icon from
            // DialogLambdas.icon.
            case 2:
                Composer $composer3 = (Composer) composerObj;
                int $changed3 = ((Number) flagsObj).intValue();
                if (($changed3 & 3) != 2 || !$composer3.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(725336188, $changed3, -1, "com.sybevel.compose.ui.screens.profile.ProfileScreen.<anonymous>.<anonymous> (ProfileScreen.kt:220)");
                    }
                    Function0 function02 = this.onClick;
                    ComposableLambda icon2 = DialogLambdas.icon;
                    IconButtonKt.IconButton(function02, null, false, null, null, (Function2) icon2, $composer3, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // First button of the discard-topic dialog, a text button showing
            // ComposeLambdaHolder.discardConfirm.
            case 3:
                Composer $composer4 = (Composer) composerObj;
                int $changed4 = ((Number) flagsObj).intValue();
                if (($changed4 & 3) != 2 || !$composer4.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-435459496, $changed4, -1, "com.sybevel.compose.ui.screens.community.DiscardTopicDialog.<anonymous> (PublishTopicScreen.kt:691)");
                    }
                    Function0 function03 = this.onClick;
                    ComposableLambda discardConfirm = ComposeLambdaHolder.discardConfirm;
                    // The button only forwards the tap to onClick. Any discarding or dialog
                    // dismissal belongs to whatever function the caller passed in.
                    ButtonKt.TextButton(function03, null, false, null, null, null, null, null, null, discardConfirm, $composer4, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer4.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Second button of the same discard-topic dialog. It differs from case 3 only in its
            // content, discardKeep, so which action runs is decided by the callback each instance
            // holds.
            case 4:
                Composer $composer5 = (Composer) composerObj;
                int $changed5 = ((Number) flagsObj).intValue();
                if (($changed5 & 3) != 2 || !$composer5.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-365811622, $changed5, -1, "com.sybevel.compose.ui.screens.community.DiscardTopicDialog.<anonymous> (PublishTopicScreen.kt:696)");
                    }
                    Function0 function04 = this.onClick;
                    ComposableLambda discardKeep = ComposeLambdaHolder.discardKeep;
                    ButtonKt.TextButton(function04, null, false, null, null, null, null, null, null, discardKeep, $composer5, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer5.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Push settings action icon; the default flow reaches it through the app bar in case
            // 6, which builds this case with the same onClick.
            case 5:
                Composer $composer6 = (Composer) composerObj;
                int $changed6 = ((Number) flagsObj).intValue();
                if (($changed6 & 3) != 2 || !$composer6.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1183036691, $changed6, -1, "com.sybevel.compose.ui.screens.settings.PushSettingsScreen.<anonymous>.<anonymous> (PushSettingsScreen.kt:164)");
                    }
                    Function0 function05 = this.onClick;
                    ComposableLambda icon3 = PushSettingsSlots.icon;
                    IconButtonKt.IconButton(function05, null, false, null, null, (Function2) icon3, $composer6, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer6.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Push settings top app bar: a title from PushSettingsSlots.title and the case 5 icon
            // button in the actions slot.
            case 6:
                Composer $composer7 = (Composer) composerObj;
                int $changed7 = ((Number) flagsObj).intValue();
                if (($changed7 & 3) != 2 || !$composer7.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(470555341, $changed7, -1, "com.sybevel.compose.ui.screens.settings.PushSettingsScreen.<anonymous> (PushSettingsScreen.kt:155)");
                    }
                    Function2 titleContent = (Function2) PushSettingsSlots.title;
                    // The remember key here equals the trace key case 5 starts with, 1183036691;
                    // keep the two in step if either changes.
                    ComposableLambda actionsContent2 = ComposableLambdaKt.rememberComposableLambda(1183036691, true, new ScreenContentLambda(this.onClick, 5), $composer7, 54);
                    // Colors are passed as null, so this bar uses the app bar's default colors,
                    // unlike case 0.
                    AppBarKt.TopAppBar_GHTll3U(titleContent, null, actionsContent2, null, 0.0f, null, null, null, $composer7, 390, 250);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer7.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Security screen action icon button, with its icon from SecuritySlots.icon, built by
            // case 8.
            case 7:
                Composer $composer8 = (Composer) composerObj;
                int $changed8 = ((Number) flagsObj).intValue();
                if (($changed8 & 3) != 2 || !$composer8.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1995290846, $changed8, -1, "com.sybevel.compose.ui.screens.account.SecurityScreen.<anonymous>.<anonymous> (SecurityScreen.kt:117)");
                    }
                    Function0 function06 = this.onClick;
                    ComposableLambda icon4 = SecuritySlots.icon;
                    IconButtonKt.IconButton(function06, null, false, null, null, (Function2) icon4, $composer8, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer8.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Security screen top app bar, wiring its title to SecuritySlots.title and its actions
            // to the case 7 instance.
            case 8:
                Composer $composer9 = (Composer) composerObj;
                int $changed9 = ((Number) flagsObj).intValue();
                if (($changed9 & 3) != 2 || !$composer9.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-12403612, $changed9, -1, "com.sybevel.compose.ui.screens.account.SecurityScreen.<anonymous> (SecurityScreen.kt:108)");
                    }
                    Function2 titleContent2 = (Function2) SecuritySlots.title;
                    // Remembered under 1995290846, the same number case 7 traces with, and wraps
                    // the same onClick.
                    ComposableLambda actionsContent3 = ComposableLambdaKt.rememberComposableLambda(1995290846, true, new ScreenContentLambda(this.onClick, 7), $composer9, 54);
                    AppBarKt.TopAppBar_GHTll3U(titleContent2, null, actionsContent3, null, 0.0f, null, null, null, $composer9, 390, 250);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer9.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Clear-cache dialog confirm. It uses a filled Button where the cancel in case 10 uses
            // a TextButton, so the two buttons differ in weight.
            case 9:
                Composer $composer10 = (Composer) composerObj;
                int $changed10 = ((Number) flagsObj).intValue();
                if (($changed10 & 3) != 2 || !$composer10.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1594372824, $changed10, -1, "com.sybevel.compose.ui.screens.settings.ClearCacheDialog.<anonymous> (SettingsScreen.kt:526)");
                    }
                    Function0 function07 = this.onClick;
                    ComposableLambda clearCacheConfirm = SettingsDialogSlots.clearCacheConfirm;
                    // The content slot SettingsDialogSlots.clearCacheConfirm is passed last, after
                    // the unused style parameters left null.
                    ButtonKt.Button(function07, null, false, null, null, null, null, null, null, clearCacheConfirm, $composer10, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer10.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Clear-cache dialog cancel, a text button with SettingsDialogSlots.clearCacheCancel
            // as its content.
            case 10:
                Composer $composer11 = (Composer) composerObj;
                int $changed11 = ((Number) flagsObj).intValue();
                if (($changed11 & 3) != 2 || !$composer11.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1664020698, $changed11, -1, "com.sybevel.compose.ui.screens.settings.ClearCacheDialog.<anonymous> (SettingsScreen.kt:531)");
                    }
                    Function0 function08 = this.onClick;
                    ComposableLambda clearCacheCancel = SettingsDialogSlots.clearCacheCancel;
                    ButtonKt.TextButton(function08, null, false, null, null, null, null, null, null, clearCacheCancel, $composer11, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer11.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Logout dialog confirm, a filled button, matching the filled and text pairing of the
            // clear-cache dialog.
            case 11:
                Composer $composer12 = (Composer) composerObj;
                int $changed12 = ((Number) flagsObj).intValue();
                if (($changed12 & 3) != 2 || !$composer12.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(945877586, $changed12, -1, "com.sybevel.compose.ui.screens.settings.LogoutDialog.<anonymous> (SettingsScreen.kt:553)");
                    }
                    Function0 function09 = this.onClick;
                    ComposableLambda logoutConfirm = SettingsDialogSlots.logoutConfirm;
                    ButtonKt.Button(function09, null, false, null, null, null, null, null, null, logoutConfirm, $composer12, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer12.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Logout dialog cancel text button. Cases 11 and 12 each hold their own onClick, so
            // confirm and cancel can run different callbacks.
            case 12:
                Composer $composer13 = (Composer) composerObj;
                int $changed13 = ((Number) flagsObj).intValue();
                if (($changed13 & 3) != 2 || !$composer13.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(516219280, $changed13, -1, "com.sybevel.compose.ui.screens.settings.LogoutDialog.<anonymous> (SettingsScreen.kt:558)");
                    }
                    Function0 function010 = this.onClick;
                    ComposableLambda logoutCancel = SettingsDialogSlots.logoutCancel;
                    ButtonKt.TextButton(function010, null, false, null, null, null, null, null, null, logoutCancel, $composer13, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer13.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Settings screen action icon button, built by case 14 and sharing the holder class
            // with the dialog buttons above.
            case 13:
                Composer $composer14 = (Composer) composerObj;
                int $changed14 = ((Number) flagsObj).intValue();
                if (($changed14 & 3) != 2 || !$composer14.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(121440240, $changed14, -1, "com.sybevel.compose.ui.screens.settings.SettingsScreen.<anonymous>.<anonymous> (SettingsScreen.kt:159)");
                    }
                    Function0 function011 = this.onClick;
                    ComposableLambda icon5 = SettingsDialogSlots.icon;
                    IconButtonKt.IconButton(function011, null, false, null, null, (Function2) icon5, $composer14, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer14.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Settings screen top app bar, with its title from SettingsDialogSlots.title and its
            // actions from the case 13 instance.
            case 14:
                Composer $composer15 = (Composer) composerObj;
                int $changed15 = ((Number) flagsObj).intValue();
                if (($changed15 & 3) != 2 || !$composer15.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1148916726, $changed15, -1, "com.sybevel.compose.ui.screens.settings.SettingsScreen.<anonymous> (SettingsScreen.kt:150)");
                    }
                    Function2 titleContent3 = (Function2) SettingsDialogSlots.title;
                    // The key 121440240 matches case 13's trace key, and the nested instance gets
                    // this instance's onClick unchanged.
                    ComposableLambda actionsContent4 = ComposableLambdaKt.rememberComposableLambda(121440240, true, new ScreenContentLambda(this.onClick, 13), $composer15, 54);
                    AppBarKt.TopAppBar_GHTll3U(titleContent3, null, actionsContent4, null, 0.0f, null, null, null, $composer15, 390, 250);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer15.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Theme picker dialog button, a text button showing SettingsDialogSlots.themeConfirm.
            case 15:
                Composer $composer16 = (Composer) composerObj;
                int $changed16 = ((Number) flagsObj).intValue();
                if (($changed16 & 3) != 2 || !$composer16.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(775556723, $changed16, -1, "com.sybevel.compose.ui.screens.settings.ThemePickerDialog.<anonymous> (SettingsScreen.kt:503)");
                    }
                    Function0 function012 = this.onClick;
                    ComposableLambda themeConfirm = SettingsDialogSlots.themeConfirm;
                    ButtonKt.TextButton(function012, null, false, null, null, null, null, null, null, themeConfirm, $composer16, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer16.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Shelf delete-confirm dialog, confirm side: a filled button recolored with the
            // theme's error colors.
            case 16:
                Composer $composer17 = (Composer) composerObj;
                int $changed17 = ((Number) flagsObj).intValue();
                if (($changed17 & 3) != 2 || !$composer17.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1109123698, $changed17, -1, "com.sybevel.compose.ui.screens.shelf.ShelfDeleteConfirmDialog.<anonymous> (ShelfComponents.kt:860)");
                    }
                    Function0 function013 = this.onClick;
                    ButtonDefaults buttonDefaults = ButtonDefaults.INSTANCE;
                    MaterialTheme materialTheme = MaterialTheme.INSTANCE;
                    int i2 = MaterialTheme.$stable;
                    // Holds the stable-flag bits of ButtonDefaults shifted left by 12, passed as
                    // the changed value of the buttonColors call.
                    int $dirty = ButtonDefaults.$stable << 12;
                    // The container color is the scheme's error color and the content color its
                    // onError color, both read from the current composer, with the other two
                    // colors passed as 0L. The content is ShelfDialogSlots.deleteConfirm.
                    ButtonKt.Button(function013, null, false, null, buttonDefaults.buttonColors_ro_MJ88(materialTheme.getColorScheme($composer17, i2).getError_0d7_KjU(), materialTheme.getColorScheme($composer17, i2).getOnError_0d7_KjU(), 0L, 0L, $composer17, $dirty, 12), null, null, null, null, ShelfDialogSlots.deleteConfirm, $composer17, 805306368, 494);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer17.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Shelf delete-confirm dialog, cancel side, a plain text button with no recoloring.
            case 17:
                Composer $composer18 = (Composer) composerObj;
                int $changed18 = ((Number) flagsObj).intValue();
                if (($changed18 & 3) != 2 || !$composer18.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-698513332, $changed18, -1, "com.sybevel.compose.ui.screens.shelf.ShelfDeleteConfirmDialog.<anonymous> (ShelfComponents.kt:870)");
                    }
                    Function0 function014 = this.onClick;
                    ComposableLambda deleteCancel = ShelfDialogSlots.deleteCancel;
                    ButtonKt.TextButton(function014, null, false, null, null, null, null, null, null, deleteCancel, $composer18, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer18.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Shelf group delete dialog confirm, styled exactly like case 16 with error and
            // onError colors but with groupDeleteConfirm as its content.
            case 18:
                Composer $composer19 = (Composer) composerObj;
                int $changed19 = ((Number) flagsObj).intValue();
                if (($changed19 & 3) != 2 || !$composer19.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1248712607, $changed19, -1, "com.sybevel.compose.ui.screens.shelf.ShelfGroupDeleteDialog.<anonymous> (ShelfComponents.kt:799)");
                    }
                    Function0 function015 = this.onClick;
                    ButtonDefaults buttonDefaults2 = ButtonDefaults.INSTANCE;
                    MaterialTheme materialTheme2 = MaterialTheme.INSTANCE;
                    int i3 = MaterialTheme.$stable;
                    int $dirty2 = ButtonDefaults.$stable << 12;
                    // Both colors are read with the same composer and stable flag, so a theme
                    // change recolors this button on the next composition.
                    ButtonKt.Button(function015, null, false, null, buttonDefaults2.buttonColors_ro_MJ88(materialTheme2.getColorScheme($composer19, i3).getError_0d7_KjU(), materialTheme2.getColorScheme($composer19, i3).getOnError_0d7_KjU(), 0L, 0L, $composer19, $dirty2, 12), null, null, null, null, ShelfDialogSlots.groupDeleteConfirm, $composer19, 805306368, 494);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer19.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Shelf group delete dialog cancel, a text button with
            // ShelfDialogSlots.groupDeleteCancel content.
            case 19:
                Composer $composer20 = (Composer) composerObj;
                int $changed20 = ((Number) flagsObj).intValue();
                if (($changed20 & 3) != 2 || !$composer20.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1149275231, $changed20, -1, "com.sybevel.compose.ui.screens.shelf.ShelfGroupDeleteDialog.<anonymous> (ShelfComponents.kt:809)");
                    }
                    Function0 function016 = this.onClick;
                    ComposableLambda groupDeleteCancel = ShelfDialogSlots.groupDeleteCancel;
                    ButtonKt.TextButton(function016, null, false, null, null, null, null, null, null, groupDeleteCancel, $composer20, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer20.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Shelf group name dialog: a text button with ShelfDialogSlots.groupNameCancel as its
            // content, calling onClick when tapped.
            case 20:
                Composer $composer21 = (Composer) composerObj;
                int $changed21 = ((Number) flagsObj).intValue();
                if (($changed21 & 3) != 2 || !$composer21.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1097366908, $changed21, -1, "com.sybevel.compose.ui.screens.shelf.ShelfGroupNameDialog.<anonymous> (ShelfComponents.kt:784)");
                    }
                    Function0 function017 = this.onClick;
                    ComposableLambda groupNameCancel = ShelfDialogSlots.groupNameCancel;
                    ButtonKt.TextButton(function017, null, false, null, null, null, null, null, null, groupNameCancel, $composer21, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer21.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Topic detail screen icon button. Its icon comes from ComicLazyItems.icon rather than
            // a holder named for this screen.
            case 21:
                Composer $composer22 = (Composer) composerObj;
                int $changed22 = ((Number) flagsObj).intValue();
                if (($changed22 & 3) != 2 || !$composer22.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(600539610, $changed22, -1, "com.sybevel.compose.ui.screens.community.TopicDetailScreen.<anonymous>.<anonymous> (TopicDetailScreen.kt:226)");
                    }
                    Function0 function018 = this.onClick;
                    ComposableLambda icon6 = ComicLazyItems.icon;
                    IconButtonKt.IconButton(function018, null, false, null, null, (Function2) icon6, $composer22, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer22.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // User home screen icon button, with its icon from UserHomeIconSlot.icon.
            case 22:
                Composer $composer23 = (Composer) composerObj;
                int $changed23 = ((Number) flagsObj).intValue();
                if (($changed23 & 3) != 2 || !$composer23.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1398239007, $changed23, -1, "com.sybevel.compose.ui.screens.profile.UserHomeScreen.<anonymous>.<anonymous> (UserHomeScreen.kt:160)");
                    }
                    Function0 function019 = this.onClick;
                    ComposableLambda icon7 = UserHomeIconSlot.icon;
                    IconButtonKt.IconButton(function019, null, false, null, null, (Function2) icon7, $composer23, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer23.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // VIP center action icon button, reached through the default case's app bar.
            case 23:
                Composer $composer24 = (Composer) composerObj;
                int $changed24 = ((Number) flagsObj).intValue();
                if (($changed24 & 3) != 2 || !$composer24.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1105728874, $changed24, -1, "com.sybevel.compose.ui.screens.vip.VipCenterScreen.<anonymous>.<anonymous> (VipCenterScreen.kt:144)");
                    }
                    Function0 function020 = this.onClick;
                    ComposableLambda icon8 = VipCenterSlots.icon;
                    IconButtonKt.IconButton(function020, null, false, null, null, (Function2) icon8, $composer24, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer24.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Runs for index 24 and every value outside 0 to 23, not only for the index built for
            // the VIP center app bar. A new index must get its own case before this one, or it
            // silently renders this app bar.
            default:
                Composer $composer25 = (Composer) composerObj;
                int $changed25 = ((Number) flagsObj).intValue();
                if (($changed25 & 3) != 2 || !$composer25.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-2144895536, $changed25, -1, "com.sybevel.compose.ui.screens.vip.VipCenterScreen.<anonymous> (VipCenterScreen.kt:135)");
                    }
                    Function2 titleContent4 = (Function2) VipCenterSlots.title;
                    // Builds the case 23 action icon, remembered under the key case 23 traces
                    // with, around the same onClick.
                    ComposableLambda actionsContent5 = ComposableLambdaKt.rememberComposableLambda(-1105728874, true, new ScreenContentLambda(this.onClick, 23), $composer25, 54);
                    // Default colors again, since the colors argument is null, matching cases 6, 8
                    // and 14.
                    AppBarKt.TopAppBar_GHTll3U(titleContent4, null, actionsContent5, null, 0.0f, null, null, null, $composer25, 390, 250);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    $composer25.skipToGroupEnd();
                }
                // Reached after either emitting or skipping, so the caller gets Unit whichever
                // branch ran.
                return Unit.INSTANCE;
        }
    }
}
