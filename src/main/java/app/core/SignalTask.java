/*
 * Produces a future for one signal chosen by the type code: 0 and 2 chain a callback onto a signal
 * builder, 0 only when the ad key flag is on; 1 maps an ad id future; any other code fetches the
 * ad id through Play Services when the ad id flag is on. The two constructors swap where their
 * second and third arguments land, so a caller must pick the one that fits its branch's casts.
 */
package app.core;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SignalTask implements SignalHost {
    public final int type;
    /**
     * Cast per branch: a SignalBuilder for 0 and 2, an AdIdProvider for 1, an AdIdClient
     * otherwise.
     */
    public final Object source;
    public final Object context;
    public final Object extra;
    public final Object executor;

    public SignalTask(Object obj, Context context, Object obj2, Object obj3, int i) {
        this.type = i;
        this.source = obj;
        this.context = context;
        this.extra = obj2;
        this.executor = obj3;
    }

    @Override
    public final BufferedSource2 produce() {
        switch (this.type) {
            case 0:
                FlagKey flagKey = FlagKeys.AD_KEY_ENABLED_FLAG;
                // When the flag is false, a failed future returns at once and the builder is never
                // used.
                if (!((Boolean) FlagHub.instance.flagStore.getValue(flagKey)).booleanValue()) {
                    return new FailedFuture(new Exception("Ad Key signal disabled."));
                }
                return ((FutureChain) ((SignalBuilder) this.source)).then(new AdKeyCallback(this));
            case 1:
                AdIdProvider adIdProvider = (AdIdProvider) this.source;
                // With the direct executor, the mapping runs on whichever thread completes the ad
                // id future.
                return FutureUtils.transform(adIdProvider.getAdId(), new MapFunction(this, 6), DirectExecutor.INSTANCE);
            case 2:
                return ((FutureChain) ((SignalBuilder) this.source)).then(new SignalCallback(this));
            default:
                FlagKey flagKey2 = FlagKeys.AD_ID_ENABLED_FLAG;
                FlagHub flagHub = FlagHub.instance;
                if (((Boolean) flagHub.flagStore.getValue(flagKey2)).booleanValue()) {
                    FutureCallback futureCallback = new FutureCallback();
                    AdIdClient adIdClient = (AdIdClient) this.source;
                    // This branch needs the Context constructor, whose field layout gives context
                    // a Context and extra a ScheduledExecutorService; otherwise these casts throw.
                    Context context = (Context) this.context;
                    adIdClient.getClass();
                    FutureCallback futureCallback2 = new FutureCallback();
                    PlayServicesApi.INSTANCE.getClass();
                    int isAvailable = PlayServicesApi.isAvailable(context, 12451000);
                    // the ad id is only fetched when Play Services reports status 0 or 2
                    if (isAvailable == 0 || isAvailable == 2) {
                        TaskRunner.run(new TaskRunnable(11, context, false, futureCallback2));
                    }
                    // The caller gets futureCallback, not futureCallback2; this listener receives
                    // both and runs on the executor field.
                    futureCallback2.addListener(new FutureListener(2, this, futureCallback2, futureCallback), (Executor) this.executor);
                    ScheduledExecutorService scheduledExecutorService = (ScheduledExecutorService) this.extra;
                    // The delay is the ad id timeout flag in milliseconds, e.g. 200 schedules the
                    // task 200 ms after produce.
                    scheduledExecutorService.schedule(new TimeoutTask2(futureCallback2, 1), ((Long) flagHub.flagStore.getValue(FlagKeys.AD_ID_TIMEOUT_MS)).longValue(), TimeUnit.MILLISECONDS);
                    return futureCallback;
                }
                return new FailedFuture(new Exception("Did not ad Ad ID into query param."));
        }
    }

    public SignalTask(Object obj, SignalSpec signalSpec, Object obj2, Object obj3, int i) {
        this.type = i;
        this.source = obj;
        this.extra = signalSpec;
        this.context = obj2;
        this.executor = obj3;
    }
}
