/*
 * Holds composable blocks as static ComposableLambda singletons, so callers reuse one wrapper per
 * block rather than building it on each composition. Each field wraps either a singleton object's
 * INSTANCE or a static field taken from another lambda holder class. The wrappers are created
 * once, in declaration order, when this class is initialised. Each referenced holder class is
 * loaded at that point if it has not been loaded already.
 */
package app.core;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

/**
 * Abstract with only static fields; it is used through those fields, not as an instance.
 */
public abstract class ComposableSingletons {
    /**
     * composableLambdaInstance takes a group key, a tracked flag and the block. Here each key
     * matches the number in its field name and is distinct across all fields. Passing false leaves
     * the instance untracked.
     */
    public static final ComposableLambda lambda794803771 = ComposableLambdaKt.composableLambdaInstance(794803771,
            false, Lambda794803771.INSTANCE);
    public static final ComposableLambda lambda1465650778 = ComposableLambdaKt.composableLambdaInstance(1465650778,
            false, Lambda1465650778.INSTANCE);
    /**
     * Unlike the INSTANCE-based fields, this block is read from a static field of
     * ComposableLambdas, so that class is initialised first if needed.
     */
    public static final ComposableLambda lambda207414334 = ComposableLambdaKt.composableLambdaInstance(207414334,
            false, ComposableLambdas.recordItem);
    public static final ComposableLambda lambdaMinus543657930 = ComposableLambdaKt.composableLambdaInstance(-543657930,
            false, ComposableLambdas.inviteListItem);
    public static final ComposableLambda lambdaMinus289846210 = ComposableLambdaKt.composableLambdaInstance(-289846210,
            false, ComposableLambdas.emptyInviteItem);
    public static final ComposableLambda lambdaMinus255385355 = ComposableLambdaKt.composableLambdaInstance(-255385355,
            false, LambdaMinus255385355.INSTANCE);
    public static final ComposableLambda lambda85805530 = ComposableLambdaKt.composableLambdaInstance(85805530, false,
            Lambda85805530.INSTANCE);
    public static final ComposableLambda lambda1539036914 = ComposableLambdaKt.composableLambdaInstance(1539036914,
            false, Lambda1539036914.INSTANCE);
    public static final ComposableLambda lambdaMinus1030255265 = ComposableLambdaKt.composableLambdaInstance(
            -1030255265, false, LambdaMinus1030255265.INSTANCE);
    public static final ComposableLambda lambdaMinus2132161399 = ComposableLambdaKt.composableLambdaInstance(
            -2132161399, false, LambdaMinus2132161399.INSTANCE);
    public static final ComposableLambda lambda1826728974 = ComposableLambdaKt.composableLambdaInstance(1826728974,
            false, Lambda1826728974.INSTANCE);
    /**
     * The block comes from ComposableSlotLambdas, so loading this field also initialises that
     * class.
     */
    public static final ComposableLambda lambda1150192079 = ComposableLambdaKt.composableLambdaInstance(1150192079,
            false, ComposableSlotLambdas.inviteImageLambda);
    public static final ComposableLambda lambda1657260275 = ComposableLambdaKt.composableLambdaInstance(1657260275,
            false, Lambda1657260275.INSTANCE);
    public static final ComposableLambda lambda567334266 = ComposableLambdaKt.composableLambdaInstance(567334266,
            false, ComposableLambdas.loadMoreLabel);
    public static final ComposableLambda lambda67397700 = ComposableLambdaKt.composableLambdaInstance(67397700, false,
            Lambda67397700.INSTANCE);
    /**
     * The block comes from MoreComposableLambdas, so loading this field also initialises that
     * class.
     */
    public static final ComposableLambda lambda1123027888 = ComposableLambdaKt.composableLambdaInstance(1123027888,
            false, MoreComposableLambdas.lambda1123027888);
    public static final ComposableLambda lambda1465312251 = ComposableLambdaKt.composableLambdaInstance(1465312251,
            false, ComposableLambdas.inviteFlowItem);
    public static final ComposableLambda lambda1001270436 = ComposableLambdaKt.composableLambdaInstance(1001270436,
            false, ComposableLambdas.copyInviteCodeLabel);
    public static final ComposableLambda lambda1594759107 = ComposableLambdaKt.composableLambdaInstance(1594759107,
            false, ComposableLambdas.friendRegisterItem);
    public static final ComposableLambda lambda1285903104 = ComposableLambdaKt.composableLambdaInstance(1285903104,
            false, ComposableLambdas.rewardItem);
    public static final ComposableLambda lambdaMinus1513230847 = ComposableLambdaKt.composableLambdaInstance(
            -1513230847, false, ComposableLambdas.rulesItem);
    public static final ComposableLambda lambda387772009 = ComposableLambdaKt.composableLambdaInstance(387772009,
            false, ComposableLambdas.noMoreRulesItem);
    public static final ComposableLambda lambda70298728 = ComposableLambdaKt.composableLambdaInstance(70298728, false,
            Lambda70298728.INSTANCE);
    public static final ComposableLambda lambda334264027 = ComposableLambdaKt.composableLambdaInstance(334264027,
            false, Lambda334264027.INSTANCE);
    /**
     * Changing a key changes the group identity Compose records for that lambda; renaming a field
     * breaks code that refers to it by name.
     */
    public static final ComposableLambda lambda385116498 = ComposableLambdaKt.composableLambdaInstance(385116498,
            false, Lambda385116498.INSTANCE);
}
