/*
 * Restart lambda for four composables. A constructor stores a kind selector, two ints and three
 * untyped arguments, and invoke casts those arguments back and calls the composable the kind
 * picks, returning Unit. Kind 0 calls CommentAuthor, 1 calls SortOrderPicker, 2 calls
 * mineTopHeader, and any other kind calls moveGroupSheet. The changed argument of invoke is
 * ignored: the flags come from the stored ints, with the low bit set before updateChangedFlags.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.ArrayList;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TopHeaderUpdater implements Function2 {

  // Selects which composable this recompose lambda restarts.
  public final int kind;

  /**
   * For kind 0 this is the base of the changed flags; the other kinds pass it to the composable as
   * an ordinary int argument, first for kinds 1 and 2 and second for moveGroupSheet.
   */
  public final int value;

  public final Object first;

  public final Object second;

  public final Object third;

  /**
   * For kinds 1 to 3 this is the base of the changed flags; kind 0 passes it unchanged as its last
   * argument.
   */
  public final int flags;

  /**
   * General constructor: the caller picks kind and must supply arguments whose types match that
   * kind's casts in invoke, or invoke throws ClassCastException.
   */
  public TopHeaderUpdater(int value, Object first, Function second, Modifier modifier, int flags, int kind) {
    this.kind = kind;
    this.value = value;
    this.first = first;
    this.second = second;
    this.third = modifier;
    this.flags = flags;
  }

  @Override
  public final Object invoke(Object composerArg, Object changed) {
    switch (this.kind) {
      case 0:
        {
          String avatarIdentifier = (String) this.first;
          CommunityIdentityPresentation identityPresentation = (CommunityIdentityPresentation) this.second;
          Modifier modifier = (Modifier) this.third;
          Composer composer = (Composer) composerArg;
          CommentAuthorKt.CommentAuthor(avatarIdentifier, identityPresentation, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.value | 1), this.flags);
          return Unit.INSTANCE;
        }
      case 1:
        {
          SortOrder sortOrderArg = (SortOrder) this.first;
          Function1 onSortOrderSelected = (Function1) this.second;
          Modifier modifierArg = (Modifier) this.third;
          Composer composer = (Composer) composerArg;
          int max = this.flags | 1;
          SortOrderPickerKt.SortOrderPicker(this.value, sortOrderArg, onSortOrderSelected, modifierArg, composer, RecomposeScopeImplKt.updateChangedFlags(max));
          return Unit.INSTANCE;
        }
      case 2:
        {
          Function0 avatarIdentifier = (Function0) this.first;
          Function0 identityPresentation = (Function0) this.second;
          Modifier modifier = (Modifier) this.third;
          Composer composer = (Composer) composerArg;
          int max = this.flags | 1;
          MineScreenKt.mineTopHeader(this.value, avatarIdentifier, identityPresentation, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(max));
          return Unit.INSTANCE;
        }
      // Reached by kind 3 and by any unlisted kind, so here third is cast to Function1 rather than
      // Modifier.
      default:
        {
          ArrayList groups = (ArrayList) this.first;
          Function0 actionSlot = (Function0) this.second;
          Function1 modifierSlot = (Function1) this.third;
          Composer composer = (Composer) composerArg;
          int max = this.flags | 1;
          ShelfComponents.moveGroupSheet(groups, this.value, actionSlot, modifierSlot, composer, RecomposeScopeImplKt.updateChangedFlags(max));
          return Unit.INSTANCE;
        }
    }
  }

  /**
   * Fixes kind 0, the CommentAuthor branch.
   */
  public TopHeaderUpdater(String avatarIdentifier, CommunityIdentityPresentation identityPresentation, Modifier modifier, int value, int flags) {
    this.kind = 0;
    this.first = avatarIdentifier;
    this.second = identityPresentation;
    this.third = modifier;
    this.value = value;
    this.flags = flags;
  }

  public TopHeaderUpdater(ArrayList groups, int value, Function0 actionSlot, Function1 modifierSlot, int flags) {
    this.kind = 3;
    this.first = groups;
    this.value = value;
    this.second = actionSlot;
    this.third = modifierSlot;
    this.flags = flags;
  }
}
