/*
 * Click handler that branches on a flag captured at construction. When the flag is true it runs
 * onTrue and then sets state to true; otherwise it runs onFalse and leaves state unchanged.
 */
package app.core;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ToggleAction2 implements Function0 {

    public final boolean flag;
    public final Function0 onTrue;
    public final Function0 onFalse;
    public final MutableState state;

    public ToggleAction2(boolean flag, Function0 onTrue, Function0 onFalse, MutableState state) {
        super();
        this.flag = flag;
        this.onTrue = onTrue;
        this.onFalse = onFalse;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        if (this.flag ) {
            this.onTrue.invoke();
            Boolean value = true;
            this.state.setValue(value);
        } else {
            this.onFalse.invoke();
        }
        return Unit.INSTANCE;
    }
}
