/*
 * Captures the arguments of one screen composable call so Compose can call it again during
 * recomposition. Each constructor records a kind from 0 to 9 and spreads its arguments over a
 * shared set of untyped slots. invoke(composer, flags) switches on that kind, casts the slots back
 * to their real types and repeats the call with the composer it is given. Because the slot a value
 * lands in differs from constructor to constructor, each constructor and its matching case in
 * invoke form a pair that must be edited together. Every case returns Unit.INSTANCE and forwards
 * the two saved flags words, not the flags argument.
 */
package app.core;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.sybevel.compose.ui.screens.community.CreatePostViewModel;
import com.sybevel.compose.ui.screens.download.DownloadSelectViewModel;
import com.sybevel.compose.ui.screens.profile.UserHomeViewModel;
import com.sybevel.compose.ui.screens.settings.SettingsViewModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Recompose callback that calls one of several screen composables again; which one is chosen by {@code kind},
 * and the captured arguments are kept in generic slots.
 */
public final class ScreenComposable implements Function2 {
    /**
     * Fixed by the constructor chosen: 0 comment detail content, 1 root comment section, 2
     * create-post route, 3 create-post screen, 4 download-select route, 5 feedback screen, 6
     * settings content, 7 settings route, 8 user-home route, 9 user-home content. Each constructor
     * sets a distinct value from 0 to 9 and the field is final, so the default branch of invoke is
     * reached only by kind 9.
     */
    public final int kind;
    /**
     * Holds the first constructor argument in every kind: a state object, a settings repository or
     * a string, depending on kind.
     */
    public final Object screenState;
    /**
     * Slot names do not describe their contents. For example, label holds a SnackbarHostState in
     * kind 3, a Function1 in kind 0 and an AdRuntime in kind 4, so read the matching constructor
     * before relying on a slot.
     */
    public final Object modelA;
    public final Object modelB;
    public final Object modelC;
    /**
     * The only slot typed as Function0; every constructor fills it with a no-argument callback, so
     * the casts to Function0 in invoke cannot fail for this slot.
     */
    public final Function0 onAction;
    public final Object callbackB;
    public final Object callbackA;
    public final Object callbackD;
    /**
     * Every kind from 0 to 8 stores its Modifier here, but kind 9 stores its onOpenUser Function1
     * in this slot.
     */
    public final Object modifier;
    public final Object label;
    /**
     * Holds a real view model only in kinds 2, 4, 7 and 8. Elsewhere it holds a callback, a
     * SnackbarHostState (kind 5) or a List (kind 6).
     */
    public final Object viewModel;
    /**
     * The two flags words saved from the original call. invoke passes changed with bit 0 set and
     * changed1 unmodified, each through RecomposeScopeImplKt.updateChangedFlags.
     */
    public final int changed;
    public final int changed1;

    /**
     * Kind 2, replayed through CreatePostScreenKt.CreatePostRoute. versionName goes to
     * screenState, the ForumApi to modelA and the AdRequestHandler to modelC. onOpenTerms, the
     * only Function1, goes to callbackA, and the onSubmitting string goes to label.
     */
    public ScreenComposable(String versionName, ForumApi repository, SessionStore session, AdRequestHandler onOpenDeveloperMode, Function0 onBack, Function0 onSubmit, Function1 onOpenTerms, Function0 onOpenPrivacy, Modifier modifier, String onSubmitting, CreatePostViewModel viewModel, int requestAd, int requestAd2) {
        this.kind = 2;
        this.screenState = versionName;
        this.modelA = repository;
        this.modelB = session;
        this.modelC = onOpenDeveloperMode;
        this.onAction = onBack;
        this.callbackB = onSubmit;
        this.callbackA = onOpenTerms;
        this.callbackD = onOpenPrivacy;
        this.modifier = modifier;
        this.label = onSubmitting;
        this.viewModel = viewModel;
        this.changed = requestAd;
        this.changed1 = requestAd2;
    }

    /**
     * Kind 3, replayed through CreatePostScreen. The SnackbarHostState goes into label, and
     * callbacks spill into the model slots: onAddImage to modelB, onSelectChannel to modelC and
     * onSelectType to modelA. onMentionSearchChange goes to viewModel.
     */
    public ScreenComposable(CreatePostState state, SnackbarHostState snackbars, Function0 onBack, Function1 onTitleChange, Function0 onBodyChange, Function1 onAddImage, Function0 onRemoveImage, Function1 onSelectChannel, Function0 onSelectType, Modifier modifier, Function0 onMentionSearchChange, int requestAd, int requestAd2) {
        this.kind = 3;
        this.screenState = state;
        this.label = snackbars;
        this.onAction = onBack;
        this.callbackA = onTitleChange;
        this.callbackB = onBodyChange;
        this.modelB = onAddImage;
        this.callbackD = onRemoveImage;
        this.modelC = onSelectChannel;
        this.modelA = onSelectType;
        this.modifier = modifier;
        this.viewModel = onMentionSearchChange;
        this.changed = requestAd;
        this.changed1 = requestAd2;
    }

    /**
     * Kind 4, replayed through DownloadSelectRoute. The ForumApi parameter is stored in callbackA
     * and the AdRuntime in label, even though neither is a callback or a label; case 4 reads them
     * back from those same slots.
     */
    public ScreenComposable(String tabId, DownloadRepository repository, ForumApi imageLoader, SessionStore session, DownloadCoordinator downloadCoordinator, AdRuntime runtime, Function0 onBack, Function0 onOpenDownloads, Function0 onLogin, Modifier modifier, DownloadSelectViewModel viewModel, int requestAd, int requestAd2) {
        this.kind = 4;
        this.screenState = tabId;
        this.modelA = repository;
        this.callbackA = imageLoader;
        this.modelB = session;
        this.modelC = downloadCoordinator;
        this.label = runtime;
        this.onAction = onBack;
        this.callbackB = onOpenDownloads;
        this.callbackD = onLogin;
        this.modifier = modifier;
        this.viewModel = viewModel;
        this.changed = requestAd;
        this.changed1 = requestAd2;
    }

    /**
     * Kind 0, replayed through CommentDetailContent. Its first parameter type matches kind 1's, so
     * Java picks between the two constructors by the second argument: a Function0 here, a
     * CommunityThreadComment there. onThumbDown is stored in modelA and onThumbUp in modelB.
     */
    public ScreenComposable(CommentDetailState state, Function0 onSortModeChange, Function0 onReload, Function1 onReplyToComment, Function0 onLoadMoreReplies, Function1 onThumbUp, Function0 onThumbDown, Function1 onToggleImage, Function1 onOpenImagePreview, Function1 onPersonClick, Modifier modifier, int requestAd, int requestAd2) {
        this.kind = 0;
        this.screenState = state;
        this.onAction = onSortModeChange;
        this.callbackB = onReload;
        this.callbackA = onReplyToComment;
        this.callbackD = onLoadMoreReplies;
        this.modelB = onThumbUp;
        this.modelA = onThumbDown;
        this.modelC = onToggleImage;
        this.label = onOpenImagePreview;
        this.viewModel = onPersonClick;
        this.modifier = modifier;
        this.changed = requestAd;
        this.changed1 = requestAd2;
    }

    /**
     * Kind 1, replayed through RootCommentSection. Compared with kind 0, thread takes modelA,
     * onLoadMoreReplies moves to callbackB and onThumbDown to callbackD, so the two cases read
     * different slots for the same parameter names.
     */
    public ScreenComposable(CommentDetailState state, CommunityThreadComment thread, Function0 onReplyToThread, Function1 onReplyToComment, Function0 onLoadMoreReplies, Function1 onThumbUp, Function0 onThumbDown, Function1 onToggleImage, Function1 onOpenImagePreview, Function1 onPersonClick, Modifier modifier, int requestAd, int requestAd2) {
        this.kind = 1;
        this.screenState = state;
        this.modelA = thread;
        this.onAction = onReplyToThread;
        this.callbackA = onReplyToComment;
        this.callbackB = onLoadMoreReplies;
        this.modelB = onThumbUp;
        this.callbackD = onThumbDown;
        this.modelC = onToggleImage;
        this.label = onOpenImagePreview;
        this.viewModel = onPersonClick;
        this.modifier = modifier;
        this.changed = requestAd;
        this.changed1 = requestAd2;
    }

    /**
     * Kind 5, replayed through FeedbackScreenKt.screen. Unlike kind 3, the SnackbarHostState is
     * kept in viewModel, while label takes onRemoveImage and modelA takes onDismiss.
     */
    public ScreenComposable(FeedbackState state, SnackbarHostState snackbars, Function0 onBack, Function0 onSubmit, Function1 onTextChange, Function1 onContactChange, Function1 onCategoryChange, Function0 onPickImage, Function1 onRemoveImage, Function0 onDismiss, Modifier modifier, int requestAd, int requestAd2) {
        this.kind = 5;
        this.screenState = state;
        this.viewModel = snackbars;
        this.onAction = onBack;
        this.callbackB = onSubmit;
        this.callbackA = onTextChange;
        this.modelB = onContactChange;
        this.modelC = onCategoryChange;
        this.callbackD = onPickImage;
        this.label = onRemoveImage;
        this.modelA = onDismiss;
        this.modifier = modifier;
        this.changed = requestAd;
        this.changed1 = requestAd2;
    }

    /**
     * Kind 7, replayed through SettingsRoute. The AppSettingsRepository occupies screenState.
     * onOpenPrivacyPolicy comes after modifier in the parameter list and is stored in label.
     */
    public ScreenComposable(AppSettingsRepository settings, Function0 onAbout, Function0 onOpenLicenses, Function0 onOpenProject, Function0 onOpenTeam, Function0 onOpenPaymentDeveloper, Function0 onOpenAcknowledgements, Function0 onOpenUserAgreement, Modifier modifier, Function0 onOpenPrivacyPolicy, SettingsViewModel viewModel, int requestAd, int requestAd2) {
        this.kind = 7;
        this.screenState = settings;
        this.onAction = onAbout;
        this.callbackB = onOpenLicenses;
        this.callbackD = onOpenProject;
        this.modelA = onOpenTeam;
        this.callbackA = onOpenPaymentDeveloper;
        this.modelB = onOpenAcknowledgements;
        this.modelC = onOpenUserAgreement;
        this.modifier = modifier;
        this.label = onOpenPrivacyPolicy;
        this.viewModel = viewModel;
        this.changed = requestAd;
        this.changed1 = requestAd2;
    }

    /**
     * Kind 8, replayed through UserHomeScreenKt.route. The ContentRepository sits in callbackB and
     * the AdRequestHandler in callbackD. The SessionStore goes to modelA, a different slot from
     * kinds 2 and 4, which keep it in modelB.
     */
    public ScreenComposable(String urlName, ContentRepository repository, AdRequestHandler onOpenInBrowser, SessionStore session, Function0 onRetry, Function1 onOpenUser, Function1 onEditRequested, Function1 onOpenPerson, Function1 onAblumClick, Modifier modifier, UserHomeViewModel viewModel, int requestAd, int requestAd2) {
        this.kind = 8;
        this.screenState = urlName;
        this.callbackB = repository;
        this.callbackD = onOpenInBrowser;
        this.modelA = session;
        this.onAction = onRetry;
        this.callbackA = onOpenUser;
        this.modelB = onEditRequested;
        this.modelC = onOpenPerson;
        this.label = onAblumClick;
        this.modifier = modifier;
        this.viewModel = viewModel;
        this.changed = requestAd;
        this.changed1 = requestAd2;
    }

    /**
     * Kind 6, replayed through SettingsContent. The parameter named onToggleFavoritePerson is a
     * List and is kept in viewModel. The only Function1, onToggleReverseDefaultHomeSort, goes into
     * callbackA.
     */
    public ScreenComposable(SettingsState state, Function0 onClearCache, Function0 onSend, Function0 onManageInstalledFiles, Function0 onCopyPackageName, Function0 onCopyChecksum, Function0 onSelectAppearance, Function0 onExtraAction, List onToggleFavoritePerson, Function1 onToggleReverseDefaultHomeSort, Modifier modifier, int requestAd, int requestAd2) {
        this.kind = 6;
        this.screenState = state;
        this.onAction = onClearCache;
        this.callbackB = onSend;
        this.callbackD = onManageInstalledFiles;
        this.modelA = onCopyPackageName;
        this.modelB = onCopyChecksum;
        this.modelC = onSelectAppearance;
        this.label = onExtraAction;
        this.viewModel = onToggleFavoritePerson;
        this.callbackA = onToggleReverseDefaultHomeSort;
        this.modifier = modifier;
        this.changed = requestAd;
        this.changed1 = requestAd2;
    }

    /**
     * Kind 9, replayed through UserHomeScreenKt.content. It has no Modifier parameter, so the
     * modifier slot is free and carries onOpenUser, while PaddingValues goes to modelA. This is
     * the only constructor whose kind reaches the default branch.
     */
    public ScreenComposable(UserHomeUiState state, PaddingValues paddingValues, Function0 onActionMenuDismiss, Function1 onActionMenuAction, Function0 onSwitchTab, Function1 onBlock, Function1 onReport, Function1 onOpenThread, Function1 onOpenAlbum, Function1 onOpenUser, Function0 onDismissToast, int requestAd, int requestAd2) {
        this.kind = 9;
        this.screenState = state;
        this.modelA = paddingValues;
        this.onAction = onActionMenuDismiss;
        this.callbackA = onActionMenuAction;
        this.callbackB = onSwitchTab;
        this.modelB = onBlock;
        this.modelC = onReport;
        this.label = onOpenThread;
        this.viewModel = onOpenAlbum;
        this.modifier = onOpenUser;
        this.callbackD = onDismissToast;
        this.changed = requestAd;
        this.changed1 = requestAd2;
    }

    /**
     * Called with the Composer and an Integer of flags; the Integer is unboxed and discarded, and
     * the saved changed and changed1 words are forwarded instead. A slot holding the wrong type
     * for its kind throws ClassCastException at its cast, before the composable is called.
     */
    @Override
    public final Object invoke(Object composerArg, Object flagsArg) {
        // Each case reads the slots in the same mapping its constructor wrote. For example, kind 5
        // wrote snackbars to viewModel, so case 5 casts viewModel back to SnackbarHostState.
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                CommentDetailState state = (CommentDetailState) this.screenState;
                Object onSortModeChangeValue = this.onAction;
                Function0 onSortModeChange = (Function0) onSortModeChangeValue;
                Object onReloadValue = this.callbackB;
                Function0 onReload = (Function0) onReloadValue;
                Object onReplyToCommentValue = this.callbackA;
                Function1 onReplyToComment = (Function1) onReplyToCommentValue;
                Object onLoadMoreRepliesValue = this.callbackD;
                Function0 onLoadMoreReplies = (Function0) onLoadMoreRepliesValue;
                Object onThumbUpValue = this.modelB;
                Function1 onThumbUp = (Function1) onThumbUpValue;
                Object onThumbDownValue = this.modelA;
                Function0 onThumbDown = (Function0) onThumbDownValue;
                Object onToggleImageValue = this.modelC;
                Function1 onToggleImage = (Function1) onToggleImageValue;
                Object onOpenImagePreviewValue = this.label;
                Function1 onOpenImagePreview = (Function1) onOpenImagePreviewValue;
                Object onPersonClickValue = this.viewModel;
                Function1 onPersonClick = (Function1) onPersonClickValue;
                Object modifierValue = this.modifier;
                Modifier modifier = (Modifier) modifierValue;
                int changed = this.changed;
                // Worked example of the flags: a saved changed of 6 (binary 110) becomes 7 (binary
                // 111) after changed | 1, and that 7 is what goes into updateChangedFlags.
                // changed1 is passed to the same function without that bit.
                CommentDetailScreenKt.CommentDetailContent(state, onSortModeChange, onReload, onReplyToComment, onLoadMoreReplies, onThumbUp, onThumbDown, onToggleImage, onOpenImagePreview, onPersonClick, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.changed1));
                return Unit.INSTANCE;
            }
            // Same shape as case 0 but calls RootCommentSection, reading the thread from modelA
            // and the callbacks from the slots that kind 1 chose.
            case 1: {
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                CommentDetailState state = (CommentDetailState) this.screenState;
                CommunityThreadComment thread = (CommunityThreadComment) this.modelA;
                Object onReplyToThreadValue = this.onAction;
                Function0 onReplyToThread = (Function0) onReplyToThreadValue;
                Object onReplyToCommentValue = this.callbackA;
                Function1 onReplyToComment = (Function1) onReplyToCommentValue;
                Object onLoadMoreRepliesValue = this.callbackB;
                Function0 onLoadMoreReplies = (Function0) onLoadMoreRepliesValue;
                Object onThumbUpValue = this.modelB;
                Function1 onThumbUp = (Function1) onThumbUpValue;
                Object onThumbDownValue = this.callbackD;
                Function0 onThumbDown = (Function0) onThumbDownValue;
                Object onToggleImageValue = this.modelC;
                Function1 onToggleImage = (Function1) onToggleImageValue;
                Object onOpenImagePreviewValue = this.label;
                Function1 onOpenImagePreview = (Function1) onOpenImagePreviewValue;
                Object onPersonClickValue = this.viewModel;
                Function1 onPersonClick = (Function1) onPersonClickValue;
                Object modifierValue = this.modifier;
                Modifier modifier = (Modifier) modifierValue;
                int changed = this.changed;
                CommentDetailScreenKt.RootCommentSection(state, thread, onReplyToThread, onReplyToComment, onLoadMoreReplies, onThumbUp, onThumbDown, onToggleImage, onOpenImagePreview, onPersonClick, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.changed1));
                return Unit.INSTANCE;
            }
            // label is cast back to String because the kind 2 constructor stored onSubmitting
            // there.
            case 2: {
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                String versionName = (String) this.screenState;
                Object repositoryValue = this.modelA;
                ForumApi repository = (ForumApi) repositoryValue;
                SessionStore session = (SessionStore) this.modelB;
                Object onOpenDeveloperModeValue = this.modelC;
                AdRequestHandler onOpenDeveloperMode = (AdRequestHandler) onOpenDeveloperModeValue;
                Object onBackValue = this.onAction;
                Function0 onBack = (Function0) onBackValue;
                Object onSubmitValue = this.callbackB;
                Function0 onSubmit = (Function0) onSubmitValue;
                Object onOpenTermsValue = this.callbackA;
                Function1 onOpenTerms = (Function1) onOpenTermsValue;
                Object onOpenPrivacyValue = this.callbackD;
                Function0 onOpenPrivacy = (Function0) onOpenPrivacyValue;
                Object modifierValue = this.modifier;
                Modifier modifier = (Modifier) modifierValue;
                Object onSubmittingValue = this.label;
                String onSubmitting = (String) onSubmittingValue;
                Object viewModelValue = this.viewModel;
                CreatePostViewModel viewModel = (CreatePostViewModel) viewModelValue;
                int changed = this.changed;
                CreatePostScreenKt.CreatePostRoute(versionName, repository, session, onOpenDeveloperMode, onBack, onSubmit, onOpenTerms, onOpenPrivacy, modifier, onSubmitting, viewModel, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.changed1));
                return Unit.INSTANCE;
            }
            // Reads the SnackbarHostState from label, where the kind 3 constructor stored it, and
            // three callbacks from the model slots.
            case 3: {
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                CreatePostState state = (CreatePostState) this.screenState;
                SnackbarHostState snackbars = (SnackbarHostState) this.label;
                Object onBackValue = this.onAction;
                Function0 onBack = (Function0) onBackValue;
                Object onTitleChangeValue = this.callbackA;
                Function1 onTitleChange = (Function1) onTitleChangeValue;
                Object onBodyChangeValue = this.callbackB;
                Function0 onBodyChange = (Function0) onBodyChangeValue;
                Object onAddImageValue = this.modelB;
                Function1 onAddImage = (Function1) onAddImageValue;
                Object onRemoveImageValue = this.callbackD;
                Function0 onRemoveImage = (Function0) onRemoveImageValue;
                Object onSelectChannelValue = this.modelC;
                Function1 onSelectChannel = (Function1) onSelectChannelValue;
                Object onSelectTypeValue = this.modelA;
                Function0 onSelectType = (Function0) onSelectTypeValue;
                Object modifierValue = this.modifier;
                Modifier modifier = (Modifier) modifierValue;
                Object onMentionSearchChangeValue = this.viewModel;
                Function0 onMentionSearchChange = (Function0) onMentionSearchChangeValue;
                int changed = this.changed;
                CreatePostScreenKt.CreatePostScreen(state, snackbars, onBack, onTitleChange, onBodyChange, onAddImage, onRemoveImage, onSelectChannel, onSelectType, modifier, onMentionSearchChange, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.changed1));
                return Unit.INSTANCE;
            }
            // The ForumApi and AdRuntime come back out of callbackA and label. Moving either in
            // the constructor without changing this case breaks it only when recomposition reaches
            // the cast.
            case 4: {
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                String tabId = (String) this.screenState;
                Object repositoryValue = this.modelA;
                DownloadRepository repository = (DownloadRepository) repositoryValue;
                Object imageLoaderValue = this.callbackA;
                ForumApi imageLoader = (ForumApi) imageLoaderValue;
                SessionStore session = (SessionStore) this.modelB;
                Object downloadCoordinatorValue = this.modelC;
                DownloadCoordinator downloadCoordinator = (DownloadCoordinator) downloadCoordinatorValue;
                Object runtimeValue = this.label;
                AdRuntime runtime = (AdRuntime) runtimeValue;
                Object onBackValue = this.onAction;
                Function0 onBack = (Function0) onBackValue;
                Object onOpenDownloadsValue = this.callbackB;
                Function0 onOpenDownloads = (Function0) onOpenDownloadsValue;
                Object onLoginValue = this.callbackD;
                Function0 onLogin = (Function0) onLoginValue;
                Object modifierValue = this.modifier;
                Modifier modifier = (Modifier) modifierValue;
                Object viewModelValue = this.viewModel;
                DownloadSelectViewModel viewModel = (DownloadSelectViewModel) viewModelValue;
                int changed = this.changed;
                DownloadSelectScreenKt.DownloadSelectRoute(tabId, repository, imageLoader, session, downloadCoordinator, runtime, onBack, onOpenDownloads, onLogin, modifier, viewModel, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.changed1));
                return Unit.INSTANCE;
            }
            // Reads snackbars from viewModel rather than label, unlike case 3. Swapping the two
            // would cast a Function1 to SnackbarHostState and throw.
            case 5: {
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                FeedbackState state = (FeedbackState) this.screenState;
                SnackbarHostState snackbars = (SnackbarHostState) this.viewModel;
                Object onBackValue = this.onAction;
                Function0 onBack = (Function0) onBackValue;
                Object onSubmitValue = this.callbackB;
                Function0 onSubmit = (Function0) onSubmitValue;
                Object onTextChangeValue = this.callbackA;
                Function1 onTextChange = (Function1) onTextChangeValue;
                Object onContactChangeValue = this.modelB;
                Function1 onContactChange = (Function1) onContactChangeValue;
                Object onCategoryChangeValue = this.modelC;
                Function1 onCategoryChange = (Function1) onCategoryChangeValue;
                Object onPickImageValue = this.callbackD;
                Function0 onPickImage = (Function0) onPickImageValue;
                Object onRemoveImageValue = this.label;
                Function1 onRemoveImage = (Function1) onRemoveImageValue;
                Object onDismissValue = this.modelA;
                Function0 onDismiss = (Function0) onDismissValue;
                Object modifierValue = this.modifier;
                Modifier modifier = (Modifier) modifierValue;
                int changed = this.changed;
                FeedbackScreenKt.screen(state, snackbars, onBack, onSubmit, onTextChange, onContactChange, onCategoryChange, onPickImage, onRemoveImage, onDismiss, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.changed1));
                return Unit.INSTANCE;
            }
            // viewModel is cast to List here, matching the List argument stored by the kind 6
            // constructor.
            case 6: {
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                SettingsState state = (SettingsState) this.screenState;
                Object onClearCacheValue = this.onAction;
                Function0 onClearCache = (Function0) onClearCacheValue;
                Object onSendValue = this.callbackB;
                Function0 onSend = (Function0) onSendValue;
                Object onManageInstalledFilesValue = this.callbackD;
                Function0 onManageInstalledFiles = (Function0) onManageInstalledFilesValue;
                Object onCopyPackageNameValue = this.modelA;
                Function0 onCopyPackageName = (Function0) onCopyPackageNameValue;
                Object onCopyChecksumValue = this.modelB;
                Function0 onCopyChecksum = (Function0) onCopyChecksumValue;
                Object onSelectAppearanceValue = this.modelC;
                Function0 onSelectAppearance = (Function0) onSelectAppearanceValue;
                Object onExtraActionValue = this.label;
                Function0 onExtraAction = (Function0) onExtraActionValue;
                Object onToggleFavoritePersonValue = this.viewModel;
                List onToggleFavoritePerson = (List) onToggleFavoritePersonValue;
                Object onToggleReverseDefaultHomeSortValue = this.callbackA;
                Function1 onToggleReverseDefaultHomeSort = (Function1) onToggleReverseDefaultHomeSortValue;
                Object modifierValue = this.modifier;
                Modifier modifier = (Modifier) modifierValue;
                int changed = this.changed;
                SettingsScreenKt.SettingsContent(state, onClearCache, onSend, onManageInstalledFiles, onCopyPackageName, onCopyChecksum, onSelectAppearance, onExtraAction, onToggleFavoritePerson, onToggleReverseDefaultHomeSort, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.changed1));
                return Unit.INSTANCE;
            }
            // SettingsRoute takes modifier before onOpenPrivacyPolicy and viewModel, so the
            // argument order here follows the constructor's parameter order, not the slot
            // declaration order.
            case 7: {
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                AppSettingsRepository settings = (AppSettingsRepository) this.screenState;
                Object onAboutValue = this.onAction;
                Function0 onAbout = (Function0) onAboutValue;
                Object onOpenLicensesValue = this.callbackB;
                Function0 onOpenLicenses = (Function0) onOpenLicensesValue;
                Object onOpenProjectValue = this.callbackD;
                Function0 onOpenProject = (Function0) onOpenProjectValue;
                Object onOpenTeamValue = this.modelA;
                Function0 onOpenTeam = (Function0) onOpenTeamValue;
                Object onOpenPaymentDeveloperValue = this.callbackA;
                Function0 onOpenPaymentDeveloper = (Function0) onOpenPaymentDeveloperValue;
                Object onOpenAcknowledgementsValue = this.modelB;
                Function0 onOpenAcknowledgements = (Function0) onOpenAcknowledgementsValue;
                Object onOpenUserAgreementValue = this.modelC;
                Function0 onOpenUserAgreement = (Function0) onOpenUserAgreementValue;
                Object modifierValue = this.modifier;
                Modifier modifier = (Modifier) modifierValue;
                Object onOpenPrivacyPolicyValue = this.label;
                Function0 onOpenPrivacyPolicy = (Function0) onOpenPrivacyPolicyValue;
                Object viewModelValue = this.viewModel;
                SettingsViewModel viewModel = (SettingsViewModel) viewModelValue;
                int changed = this.changed;
                SettingsScreenKt.SettingsRoute(settings, onAbout, onOpenLicenses, onOpenProject, onOpenTeam, onOpenPaymentDeveloper, onOpenAcknowledgements, onOpenUserAgreement, modifier, onOpenPrivacyPolicy, viewModel, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.changed1));
                return Unit.INSTANCE;
            }
            // callbackB and callbackD carry the repository and the AdRequestHandler in this kind,
            // and modelA carries the session.
            case 8: {
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                String urlName = (String) this.screenState;
                Object repositoryValue = this.callbackB;
                ContentRepository repository = (ContentRepository) repositoryValue;
                Object onOpenInBrowserValue = this.callbackD;
                AdRequestHandler onOpenInBrowser = (AdRequestHandler) onOpenInBrowserValue;
                Object sessionValue = this.modelA;
                SessionStore session = (SessionStore) sessionValue;
                Object onRetryValue = this.onAction;
                Function0 onRetry = (Function0) onRetryValue;
                Object onOpenUserValue = this.callbackA;
                Function1 onOpenUser = (Function1) onOpenUserValue;
                Object onEditRequestedValue = this.modelB;
                Function1 onEditRequested = (Function1) onEditRequestedValue;
                Object onOpenPersonValue = this.modelC;
                Function1 onOpenPerson = (Function1) onOpenPersonValue;
                Object onAblumClickValue = this.label;
                Function1 onAblumClick = (Function1) onAblumClickValue;
                Object modifierValue = this.modifier;
                Modifier modifier = (Modifier) modifierValue;
                Object viewModelValue = this.viewModel;
                UserHomeViewModel viewModel = (UserHomeViewModel) viewModelValue;
                int changed = this.changed;
                UserHomeScreenKt.route(urlName, repository, onOpenInBrowser, session, onRetry, onOpenUser, onEditRequested, onOpenPerson, onAblumClick, modifier, viewModel, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.changed1));
                return Unit.INSTANCE;
            }
            // Only kind 9 lands here. modifier is cast to Function1 and passed as onOpenUser, and
            // no Modifier argument is given to UserHomeScreenKt.content.
            default: {
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                UserHomeUiState state = (UserHomeUiState) this.screenState;
                PaddingValues paddingValues = (PaddingValues) this.modelA;
                Object onActionMenuDismissValue = this.onAction;
                Function0 onActionMenuDismiss = (Function0) onActionMenuDismissValue;
                Object onActionMenuActionValue = this.callbackA;
                Function1 onActionMenuAction = (Function1) onActionMenuActionValue;
                Object onSwitchTabValue = this.callbackB;
                Function0 onSwitchTab = (Function0) onSwitchTabValue;
                Object onBlockValue = this.modelB;
                Function1 onBlock = (Function1) onBlockValue;
                Object onReportValue = this.modelC;
                Function1 onReport = (Function1) onReportValue;
                Object onOpenThreadValue = this.label;
                Function1 onOpenThread = (Function1) onOpenThreadValue;
                Object onOpenAlbumValue = this.viewModel;
                Function1 onOpenAlbum = (Function1) onOpenAlbumValue;
                Object onOpenUserValue = this.modifier;
                Function1 onOpenUser = (Function1) onOpenUserValue;
                Object onDismissToastValue = this.callbackD;
                Function0 onDismissToast = (Function0) onDismissToastValue;
                int changed = this.changed;
                // As in every other case, the result is Unit.INSTANCE, and nothing from the
                // composable's own work is returned.
                UserHomeScreenKt.content(state, paddingValues, onActionMenuDismiss, onActionMenuAction, onSwitchTab, onBlock, onReport, onOpenThread, onOpenAlbum, onOpenUser, onDismissToast, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.changed1));
                return Unit.INSTANCE;
            }
        }
    }
}
