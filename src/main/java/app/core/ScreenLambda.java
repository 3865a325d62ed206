/*
 * Holds the arguments of one of twelve screen composables and calls that composable again when
 * Compose recomposes its scope. Each constructor stores the arguments in the untyped slots first
 * through sixth, plus action and modifier, and sets kind. invoke switches on kind, casts the slots
 * back to that screen's parameter types and calls the screen with the given Composer. Which slot
 * feeds which parameter depends on the constructor that built the instance, so a constructor and
 * its case must agree. The int that invoke receives is discarded, and the stored flags are passed
 * on with bit 0 set.
 */
package app.core;

import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.lifecycle.ViewModel;

import com.sybevel.compose.ui.screens.comic.ComicCategoryViewModel;
import com.sybevel.compose.ui.screens.comic.ComicCustomViewModel;
import com.sybevel.compose.ui.screens.community.PickComicForPostViewModel;
import com.sybevel.compose.ui.screens.community.PublishTopicViewModel;
import com.sybevel.compose.ui.screens.invite.InvitationCodeViewModel;
import com.sybevel.compose.ui.screens.profile.ProfileViewModel;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScreenLambda implements Function2 {

    // selects which screen composable this restart lambda re-invokes
    public final int kind;

    /**
     * Always the screen's first argument: UI state, a ForumApi, a String or a List, depending on
     * kind.
     */
    public final Object first;

    /**
     * Holds a Function1 callback in most kinds, but a ForumApi in kind 8 and a SessionStore in
     * kind 10 and in the default case.
     */
    public final Object second;

    public final Object third;

    /**
     * The only slot typed Function0, and in every case it is the first Function0 argument the
     * screen receives.
     */
    public final Function0 action;

    public final Object fourth;

    public final Object fifth;

    /**
     * Passed as the Modifier argument in every case; only its position in the argument list
     * varies.
     */
    public final Modifier modifier;

    /**
     * Holds the ViewModel in kinds 1, 2, 8, 9 and 10 and in the default case. In the other kinds
     * it holds a callback, a SnackbarHostState or a HomeSectionState.
     */
    public final Object sixth;

    /**
     * The flags from the first call. On each re-invocation they are ORed with 1 and run through
     * updateChangedFlags.
     */
    public final int changed;

    /**
     * Its layout matches cases 2 and 9: obj2 goes to third, obj3 to fourth, function02 to fifth
     * and function1 to second. i is the flags and i2 the kind.
     */
    public ScreenLambda(Object obj, Object obj2, Object obj3, Function0 function0, Function0 function02, Function1 function1, Modifier modifier, ViewModel viewModel, int i, int i2) {
        this.kind = i2;
        this.first = obj;
        this.third = obj2;
        this.fourth = obj3;
        this.action = function0;
        this.fifth = function02;
        this.second = function1;
        this.modifier = modifier;
        this.sixth = viewModel;
        this.changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // Setting bit 0 before updateChangedFlags is the usual way a Compose restart
                // lambda forces the called screen to recompose instead of skipping.
                ComicCategoryScreenKt.categoryFilterPanel((ComicCategoryUiState) this.first, (Function1) this.second, (Function1) this.third, (Function1) this.fourth, (Function1) this.fifth, (Function1) this.sixth, this.action, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                // Both first and third carry a ForumApi here, so swapping them when building the
                // instance would swap the two API arguments without any cast failure.
                ComicCategoryScreenKt.comicCategoryRoute((ForumApi) this.first, (ForumApi) this.third, (SessionStore) this.fourth, this.action, (Function1) this.second, (AdRuntime) this.fifth, this.modifier, (ComicCategoryViewModel) this.sixth, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                // For this kind, first is a String and third a Map.
                ComicCustomScreenKt.comicCustomRoute((String) this.first, (Map) this.third, (ComicRepository) this.fourth, this.action, (Function0) this.fifth, (Function1) this.second, this.modifier, (ComicCustomViewModel) this.sixth, composer3, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer) obj;
                ((Integer) obj2).intValue();
                // Kind 3 stores its SnackbarHostState in third and its three extra Function0
                // callbacks in fourth, fifth and sixth.
                ComicCustomScreenKt.comicCustomScreen((ComicCustomUiState) this.first, (SnackbarHostState) this.third, this.action, (Function0) this.fourth, (Function0) this.fifth, (Function0) this.sixth, (Function1) this.second, this.modifier, composer4, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 4:
                Composer composer5 = (Composer) obj;
                ((Integer) obj2).intValue();
                // Kind 4 keeps its SnackbarHostState in sixth, unlike kinds 3, 5 and 6, which
                // follow the layout of their own constructors.
                DownloadCacheScreenKt.Screen((DownloadCacheUiState) this.first, (SnackbarHostState) this.sixth, this.action, (Function1) this.second, (Function1) this.third, (Function1) this.fourth, (Function1) this.fifth, this.modifier, composer5, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 5:
                Composer composer6 = (Composer) obj;
                ((Integer) obj2).intValue();
                HelpScreenComposables.helpScreen((HelpUiState) this.first, (SnackbarHostState) this.third, this.action, (Function0) this.fourth, (Function1) this.second, (Function0) this.fifth, (Function0) this.sixth, this.modifier, composer6, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 6:
                Composer composer7 = (Composer) obj;
                ((Integer) obj2).intValue();
                // Kind 6 keeps its SnackbarHostState in fourth.
                HistoryScreenKt.HistoryScreen((HistoryUiState) this.first, (SnackbarHostState) this.fourth, this.action, (Function0) this.fifth, (Function0) this.sixth, (Function1) this.second, (Function1) this.third, this.modifier, composer7, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 7:
                Composer composer8 = (Composer) obj;
                ((Integer) obj2).intValue();
                // The only case that casts fifth to Function2; sixth holds a HomeSectionState, not
                // a ViewModel.
                HomeScreenKt.homeBody((HomeUiState) this.first, this.action, (Function1) this.second, (Function1) this.third, (Function1) this.fourth, (Function2) this.fifth, (HomeSectionState) this.sixth, this.modifier, composer8, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 8:
                Composer composer9 = (Composer) obj;
                ((Integer) obj2).intValue();
                // Reads the slots in plain order, first to third and then action, fourth and
                // fifth, which is the layout the second general constructor writes.
                InvitationScreens.InvitationCodeRoute((ForumApi) this.first, (ForumApi) this.second, (SessionStore) this.third, this.action, (Function0) this.fourth, (Function0) this.fifth, this.modifier, (InvitationCodeViewModel) this.sixth, composer9, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 9:
                Composer composer10 = (Composer) obj;
                ((Integer) obj2).intValue();
                PickComicForPostScreenKt.pickComicForPostRoute((List) this.first, (ForumApi) this.third, (SessionStore) this.fourth, this.action, (Function0) this.fifth, (Function1) this.second, this.modifier, (PickComicForPostViewModel) this.sixth, composer10, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 10:
                Composer composer11 = (Composer) obj;
                ((Integer) obj2).intValue();
                // Here the Modifier comes fifth, between the Function0 in third and those in
                // fourth and fifth.
                ProfileScreenKt.route((ForumApi) this.first, (SessionStore) this.second, this.action, (Function0) this.third, this.modifier, (Function0) this.fourth, (Function0) this.fifth, (ProfileViewModel) this.sixth, composer11, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            default:
                Composer composer12 = (Composer) obj;
                ((Integer) obj2).intValue();
                // Any kind outside 0–10 lands here. An instance built by the second general
                // constructor with a kind other than 8 therefore calls PublishTopicRoute.
                PublishTopicScreenKt.PublishTopicRoute((ForumApi) this.first, (SessionStore) this.second, (AdRequestHandler) this.third, this.action, (Function0) this.fourth, (Function0) this.fifth, this.modifier, (PublishTopicViewModel) this.sixth, composer12, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
        }
    }

    /**
     * Stores first, second, third, action, fourth and fifth in plain order, the layout read by
     * case 8 and the default case; sixth takes the ViewModel.
     */
    public ScreenLambda(Object obj, Object obj2, Object obj3, Function0 function0, Function0 function02, Function0 function03, Modifier modifier, ViewModel viewModel, int i, int i2) {
        this.kind = i2;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.action = function0;
        this.fourth = function02;
        this.fifth = function03;
        this.modifier = modifier;
        this.sixth = viewModel;
        this.changed = i;
    }

    /**
     * Fixes kind at 1. The second ForumApi goes to third, the SessionStore to fourth and the
     * AdRuntime to fifth, as case 1 reads them back.
     */
    public ScreenLambda(ForumApi forumApi, ForumApi forumApi2, SessionStore sessionStore, Function0 function0, Function1 function1, AdRuntime adRuntime, Modifier modifier, ComicCategoryViewModel comicCategoryViewModel, int i) {
        this.kind = 1;
        this.first = forumApi;
        this.third = forumApi2;
        this.fourth = sessionStore;
        this.action = function0;
        this.second = function1;
        this.fifth = adRuntime;
        this.modifier = modifier;
        this.sixth = comicCategoryViewModel;
        this.changed = i;
    }

    /**
     * Fixes kind at 10. Here third holds a Function0, and the two trailing Function0 arguments go
     * to fourth and fifth.
     */
    public ScreenLambda(ForumApi forumApi, SessionStore sessionStore, Function0 function0, Function0 function02, Modifier modifier, Function0 function03, Function0 function04, ProfileViewModel profileViewModel, int i) {
        this.kind = 10;
        this.first = forumApi;
        this.second = sessionStore;
        this.action = function0;
        this.third = function02;
        this.modifier = modifier;
        this.fourth = function03;
        this.fifth = function04;
        this.sixth = profileViewModel;
        this.changed = i;
    }

    /**
     * Fixes kind at 0 and fills all six slots with the state and five Function1 callbacks; no
     * ViewModel is stored.
     */
    public ScreenLambda(ComicCategoryUiState comicCategoryUiState, Function1 function1, Function1 function12, Function1 function13, Function1 function14, Function1 function15, Function0 function0, Modifier modifier, int i) {
        this.kind = 0;
        this.first = comicCategoryUiState;
        this.second = function1;
        this.third = function12;
        this.fourth = function13;
        this.fifth = function14;
        this.sixth = function15;
        this.action = function0;
        this.modifier = modifier;
        this.changed = i;
    }

    public ScreenLambda(ComicCustomUiState comicCustomUiState, SnackbarHostState snackbarHostState, Function0 function0, Function0 function02, Function0 function03, Function0 function04, Function1 function1, Modifier modifier, int i) {
        this.kind = 3;
        this.first = comicCustomUiState;
        this.third = snackbarHostState;
        this.action = function0;
        this.fourth = function02;
        this.fifth = function03;
        this.sixth = function04;
        this.second = function1;
        this.modifier = modifier;
        this.changed = i;
    }

    /**
     * Fixes kind at 4 and puts the SnackbarHostState in sixth, leaving second through fifth for
     * the four Function1 callbacks.
     */
    public ScreenLambda(DownloadCacheUiState downloadCacheUiState, SnackbarHostState snackbarHostState, Function0 function0, Function1 function1, Function1 function12, Function1 function13, Function1 function14, Modifier modifier, int i) {
        this.kind = 4;
        this.first = downloadCacheUiState;
        this.sixth = snackbarHostState;
        this.action = function0;
        this.second = function1;
        this.third = function12;
        this.fourth = function13;
        this.fifth = function14;
        this.modifier = modifier;
        this.changed = i;
    }

    /**
     * Fixes kind at 5. The single Function1 goes to second and the Function0 callbacks to fourth,
     * fifth and sixth.
     */
    public ScreenLambda(HelpUiState helpUiState, SnackbarHostState snackbarHostState, Function0 function0, Function0 function02, Function1 function1, Function0 function03, Function0 function04, Modifier modifier, int i) {
        this.kind = 5;
        this.first = helpUiState;
        this.third = snackbarHostState;
        this.action = function0;
        this.fourth = function02;
        this.second = function1;
        this.fifth = function03;
        this.sixth = function04;
        this.modifier = modifier;
        this.changed = i;
    }

    /**
     * Fixes kind at 6. The SnackbarHostState goes to fourth and the two Function1 callbacks to
     * second and third.
     */
    public ScreenLambda(HistoryUiState historyUiState, SnackbarHostState snackbarHostState, Function0 function0, Function0 function02, Function0 function03, Function1 function1, Function1 function12, Modifier modifier, int i) {
        this.kind = 6;
        this.first = historyUiState;
        this.fourth = snackbarHostState;
        this.action = function0;
        this.fifth = function02;
        this.sixth = function03;
        this.second = function1;
        this.third = function12;
        this.modifier = modifier;
        this.changed = i;
    }

    /**
     * Fixes kind at 7. The Function2 goes to fifth and the HomeSectionState to sixth.
     */
    public ScreenLambda(HomeUiState homeUiState, Function0 function0, Function1 function1, Function1 function12, Function1 function13, Function2 function2, HomeSectionState homeSectionState, Modifier modifier, int i) {
        this.kind = 7;
        this.first = homeUiState;
        this.action = function0;
        this.second = function1;
        this.third = function12;
        this.fourth = function13;
        this.fifth = function2;
        this.sixth = homeSectionState;
        this.modifier = modifier;
        this.changed = i;
    }
}
