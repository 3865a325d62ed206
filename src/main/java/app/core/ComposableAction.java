/*
 * Wraps a label and a callback so that one of eight composables can be called later as a
 * two-argument function. invoke casts its first argument to a Composer, picks the target by
 * variant, and passes the label, the action and the stored change mask on to it.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * All fields are final and set once in the constructor, so each instance always calls the same
 * composable with the same arguments.
 */
public final class ComposableAction implements Function2 {
    /**
     * Selects the target composable. Values 0 to 6 have their own cases, and any other value,
     * including 7 or a negative number, reaches the default topicInlineErrorCard.
     */
    public final int variant;
    public final String label;
    public final Function0 action;
    public final int changedFlags;

    public ComposableAction(String label, Function0 action, int changedFlags, int variant) {
        this.variant = variant;
        this.label = label;
        this.action = action;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.variant;
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The low bit is always set before updateChangedFlags converts the mask. For example,
        // changedFlags 6 becomes 7, and 7 stays 7.
        int flags = this.changedFlags | 1;
        switch (variant) {
            case 0:
                CommunityReportScreenKt.reportInlineError(this.label, this.action, composer, RecomposeScopeImplKt.updateChangedFlags(flags));
                return Unit.INSTANCE;
            case 1:
                HomeScreenKt.homeModuleTitle(this.label, this.action, composer, RecomposeScopeImplKt.updateChangedFlags(flags));
                return Unit.INSTANCE;
            case 2:
                PickComicForPostScreenKt.pickComicInlineError(this.label, this.action, composer, RecomposeScopeImplKt.updateChangedFlags(flags));
                return Unit.INSTANCE;
            case 3:
                PickComicForPostScreenKt.pickComicErrorCard(this.label, this.action, composer, RecomposeScopeImplKt.updateChangedFlags(flags));
                return Unit.INSTANCE;
            case 4:
                PostDetailStates.postInlineErrorCard(this.label, this.action, composer, RecomposeScopeImplKt.updateChangedFlags(flags));
                return Unit.INSTANCE;
            case 5:
                PublishTopicScreenKt.publishTopicErrorCard(this.label, this.action, composer, RecomposeScopeImplKt.updateChangedFlags(flags));
                return Unit.INSTANCE;
            case 6:
                CardComposables.cardErrorState(this.label, this.action, composer, RecomposeScopeImplKt.updateChangedFlags(flags));
                return Unit.INSTANCE;
            default:
                TopicDetailScreenKt.topicInlineErrorCard(this.label, this.action, composer, RecomposeScopeImplKt.updateChangedFlags(flags));
                return Unit.INSTANCE;
        }
    }
}
