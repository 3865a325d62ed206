/*
 * Packs a kind code and two untyped arguments into a Runnable so work can be posted and run later.
 * run() casts both arguments to types fixed by the kind and performs that single action: showing
 * or initializing ads, attaching views, gathering future results, counting down completions,
 * sending a binder transaction, setting up mediation adapters or fetching content. Arguments are
 * checked only by those casts, so a mismatch fails with ClassCastException when run() executes,
 * not at construction. Every kind without its own case falls into the final content-fetch branch.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.gdt.base.config.MediationInitConfig;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.json.JSONObject;

// Runs one of several deferred tasks, selected by kind, on its two stored arguments.
public final class TaskRunnable implements Runnable {
    /**
     * Values 0 to 22 have their own cases; any other value, negative ones included, runs the
     * default branch.
     */
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;

    /**
     * Stores the arguments in the order given, first then second.
     */
    public TaskRunnable(int i, Object first, Object second) {
        this.kind = i;
        this.firstArg = first;
        this.secondArg = second;
    }

    // Takes its two arguments in the opposite order.
    public TaskRunnable(int i, Object second, boolean flag, Object first) {
        this.kind = i;
        this.secondArg = second;
        this.firstArg = first;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Initializes the holder first, then registers the logger under this class's name with
            // the same context.
            case 0:
                ((InterstitialHolder) this.firstArg).initialize((Context) this.secondArg);
                SdkLogger.register((Context) this.secondArg, TaskRunnable.class.getName());
                return;
            case 1:
                Dispatcher dispatcher = (Dispatcher) this.firstArg;
                // The lock is read before dispatching so the finally block can release it whether
                // dispatch returns or throws.
                DispatchLock dispatchLock = (DispatchLock) dispatcher.lock;
                try {
                    Dispatcher.dispatch(dispatcher, (PendingCall) this.secondArg);
                    return;
                } finally {
                    dispatchLock.release();
                }
            // The subscriber gets the event paired with Unit.INSTANCE as its second value.
            case 2:
                ((Subscriber) this.firstArg).accept((Event) this.secondArg, Unit.INSTANCE);
                return;
            case 3:
                ((InitCallback) this.firstArg).onConfigReady((MediationInitConfig) this.secondArg);
                return;
            case 4:
                FullscreenAd fullscreenAd = (FullscreenAd) this.firstArg;
                Activity activity = (Activity) this.secondArg;
                // With no ad loaded nothing happens; otherwise sound is enabled exactly when the
                // ad reports it is not muted.
                if (fullscreenAd.ad != null) {
                    boolean isMuted = fullscreenAd.isMuted();
                    fullscreenAd.ad.showInterstitialAd(activity, new KsVideoPlayConfig.Builder().videoSoundEnable(!isMuted).build());
                    return;
                }
                return;
            case 5:
                BannerHolder bannerHolder = (BannerHolder) this.firstArg;
                ViewGroup viewGroup = (ViewGroup) this.secondArg;
                // Both a listener and a container are needed; without either the container is left
                // untouched.
                if (bannerHolder.listener == null || viewGroup == null) {
                    return;
                }
                // Old children are cleared before the banner is shown in this container.
                viewGroup.removeAllViews();
                Context context = viewGroup.getContext();
                if (context instanceof Activity) {
                    ViewGroup contentView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
                    // A container with no parent is attached to the activity's content view at
                    // alpha 0 for the duration of onShown, then removed and restored to alpha 1; a
                    // container that already has a parent stays where it is with its alpha
                    // unchanged.
                    boolean detached = viewGroup.getParent() == null;
                    if (detached) {
                        // Attach invisibly to the content view while the banner is shown.
                        if (contentView != null) {
                            viewGroup.setAlpha(0.0f);
                            contentView.addView(viewGroup);
                        }
                    }
                    bannerHolder.onShown(viewGroup);
                    // Returns without detaching when the container was not attached here,
                    // including when the content view could not be found.
                    if (!detached || contentView == null) {
                        return;
                    }
                    contentView.removeView(viewGroup);
                    viewGroup.setAlpha(1.0f);
                    return;
                }
                // With a non-Activity context there is no content view to borrow, so onShown runs
                // on the container as it is.
                bannerHolder.onShown(viewGroup);
                return;
            case 6:
                ((RewardConfigSource) this.firstArg).getAdsManager((Context) this.secondArg);
                return;
            // Here the string is firstArg and the navigator is secondArg.
            case 7:
                ((UrlNavigator) this.secondArg).delegate.navigate((String) this.firstArg);
                return;
            // Loads the string as HTML content encoded as UTF-8.
            case 8:
                ((WebHolder) this.firstArg).webView.loadData((String) this.secondArg, "text/html", "UTF-8");
                return;
            case 9:
                // The view is removed from the host's manager before it is destroyed.
                AdEventHandler adEventHandler = (AdEventHandler) this.secondArg;
                AdView adView = (AdView) this.firstArg;
                ((AdHost) adEventHandler.target).manager.remove(adView);
                adView.destroy();
                return;
            case 10:
                ((ContentLoader) this.secondArg).load((String) this.firstArg);
                return;
            case 11:
                FutureCallback futureCallback = (FutureCallback) this.firstArg;
                try {
                    // Success passes the advertising id info; the three listed exceptions go to
                    // onFailure and are logged, while any other exception leaves run().
                    futureCallback.onSuccess(AdIdProvider.getAdvertisingIdInfo((Context) this.secondArg));
                    return;
                } catch (IOException | IllegalStateException | AdIdException e) {
                    futureCallback.onFailure(e);
                    DataStoreReader.logError("Exception while getting advertising Id info", e);
                    return;
                }
            case 12:
                ArrayList futures = (ArrayList) this.secondArg;
                FutureCallback resultCallback = (FutureCallback) this.firstArg;
                // Results are collected in the order of the futures list, and each get() blocks
                // until its future is done, so this task must not run on a thread that those
                // futures need.
                ArrayList arrayList = new ArrayList();
                int size = futures.size();
                int index = 0;
                while (index < size) {
                    Future future = (TaskFuture) futures.get(index);
                    // The index moves forward before get(), so a future that throws does not stop
                    // the loop from reaching the rest.
                    index++;
                    try {
                        arrayList.add(future.get());
                    } catch (ExecutionException e) {
                        // ExecutionException is unwrapped so the callback receives the task's own
                        // failure.
                        resultCallback.onFailure(e.getCause());
                    } catch (InterruptedException e) {
                        resultCallback.onFailure(e);
                    } catch (Exception e) {
                        resultCallback.onFailure(e);
                    }
                }
                resultCallback.onSuccess(arrayList);
                return;
            case 13:
                Counter counter = (Counter) this.secondArg;
                AtomicInteger remaining = (AtomicInteger) this.firstArg;
                // decrementAndGet is atomic, so among tasks sharing one counter only the run that
                // reaches zero calls onComplete; with three tasks starting at 3, only the third to
                // finish does.
                if (remaining.decrementAndGet() == 0) {
                    counter.callback.onComplete(null);
                }
                return;
            case 14:
                ((JsBridge) this.secondArg).sender.send("pubVideoCmd", (HashMap) this.firstArg);
                return;
            case 15:
                RewardInitState rewardInitState = (RewardInitState) this.secondArg;
                Runnable runnable = (Runnable) this.firstArg;
                // Must be on the main thread before anything else is read.
                ComicStateParser.requireMainThread("Adapters must be initialized on the main thread.");
                HashMap map = AppContext.current.sdk.getConfig().getAdapters().adapters;
                // With no adapters configured the runnable is never run and nothing is
                // initialized.
                if (map == null || map.isEmpty()) {
                    return;
                }
                // The runnable is optional; if it throws, a warning is logged and no adapter is
                // set up.
                if (runnable != null) {
                    try {
                        runnable.run();
                    } catch (Throwable error) {
                        DataStoreReader.logWarning("Could not initialize rewarded ads.", error);
                        return;
                    }
                }
                // Without a live ad manager, adapter setup stops here.
                if (rewardInitState.adManager.ref.get() == null) {
                    return;
                }
                // Group the configured values by placement key.
                HashMap hashMap = new HashMap();
                AdSdkContext adSdkContext = new AdSdkContext(rewardInitState.context);
                Iterator iterator = map.values().iterator();
                while (iterator.hasNext()) {
                    for (AdConfig adConfig : (List<AdConfig>) ((AdConfigGroup) iterator.next()).items) {
                        String params = adConfig.params;
                        for (String placement : (List<String>) adConfig.placements) {
                            // A placement gets a list even when the config's params is null, so a
                            // placement with no params still gets an adapter attempt with an empty
                            // list; configs A(params p, placements x and y) and B(no params,
                            // placement x) give x to [p] and y to [p].
                            if (!hashMap.containsKey(placement)) {
                                hashMap.put(placement, new ArrayList());
                            }
                            if (params != null) {
                                ((Collection) hashMap.get(placement)).add(params);
                            }
                        }
                    }
                }
                // The same empty JSON object is passed to every createAdapter call.
                JSONObject jSONObject = new JSONObject();
                for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                    String key = (String) entry.getKey();
                    try {
                        AdapterEntry createAdapter = rewardInitState.adapterFactory.createAdapter(key, jSONObject);
                        if (createAdapter != null) {
                            RewardAdapter rewardAdapter = (RewardAdapter) createAdapter.adapter;
                            // Adapters that are already initialized or report they cannot
                            // initialize are skipped silently.
                            if (!rewardAdapter.isInitialized() && rewardAdapter.canInit()) {
                                rewardAdapter.initialize(adSdkContext, (AdapterConfig) createAdapter.config, (List) entry.getValue());
                                String adapterName = String.valueOf(key);
                                DataStoreReader.logInfo(adapterName.length() != 0 ? "Initialized rewarded video mediation adapter ".concat(adapterName) : new String("Initialized rewarded video mediation adapter "));
                            }
                        }
                    } catch (Throwable error) {
                        // The Throwable is caught per key, so one failing adapter logs a warning
                        // and the loop moves on to the next key.
                        int capacity = StringSizes.capacityFor(key, 56);
                        DataStoreReader.logWarning(new StringBuilder(capacity).append("Failed to initialize rewarded video mediation adapter \"").append(key).append("\"").toString(), error);
                    }
                }
                return;
            case 16:
                BinderHolder binderHolder = (BinderHolder) this.secondArg;
                Callback callback = (Callback) this.firstArg;
                try {
                    IBinderDelegate binder = binderHolder.binder;
                    // The callback is wrapped and written into the request parcel, which is sent
                    // with transaction code 2.
                    AdSdkContext wrapper = new AdSdkContext(callback);
                    BaseBinderProxy proxy = (BinderDelegateProxy) binder;
                    Parcel data = proxy.obtainData();
                    ParcelHelper.writeWrapper(data, wrapper);
                    Parcel reply = proxy.transact(data, 2);
                    // A nonzero int in the reply means the remote side took the callback.
                    int handled = reply.readInt() != 0 ? 1 : 0;
                    reply.recycle();
                    // Run the callback locally unless the remote side handled it.
                    if (handled == 0) {
                        callback.run();
                    }
                    return;
                } catch (RemoteException e) {
                    callback.run();
                    return;
                }
            case 17:
                ViewSpec viewSpec = (ViewSpec) this.secondArg;
                ViewGroup container = (ViewGroup) this.firstArg;
                RequestConfig requestConfig = (RequestConfig) viewSpec.adSpec;
                Reporter reporter = (Reporter) viewSpec.reporter;
                Renderer renderer = (Renderer) viewSpec.renderer;
                // Whether a container was given is passed through to every report.
                boolean hasContainer = container != null;
                View view = null;
                // The rendered view is read under the renderer's lock.
                synchronized (renderer) {
                    View rendered = renderer.view;
                    if (rendered != null) {
                        view = rendered;
                    }
                }
                if (view != null) {
                    // States 1 and 2 are reported as their own numbers, state 6 reports "2" then
                    // "1", and any other state, or a null view, reports nothing.
                    if (2 != renderer.getState() && 1 != renderer.getState()) {
                        if (6 == renderer.getState()) {
                            reporter.report(requestConfig.slot, "2", hasContainer);
                            reporter.report(requestConfig.slot, "1", hasContainer);
                            return;
                        }
                        return;
                    }
                    reporter.report(requestConfig.slot, String.valueOf(renderer.getState()), hasContainer);
                    return;
                }
                return;
            case 18:
                SessionSpec sessionSpec = (SessionSpec) this.secondArg;
                AdWebView adWebView = (AdWebView) this.firstArg;
                // prepare() runs before the bridge is read; the session is attached only when both
                // the bridge and its handle exist.
                adWebView.prepare();
                JsBridge bridge = adWebView.getBridge();
                SessionHandle sessionHandle = sessionSpec.session.token;
                if (sessionHandle == null || bridge == null) {
                    return;
                }
                bridge.attach(sessionHandle);
                return;
            // The string is firstArg and the loader is secondArg.
            case 19:
                ((Loader2) this.secondArg).delegate.applyText((String) this.firstArg);
                return;
            case 20:
                ((PlayerHost) this.firstArg).surface.attach((Listener2) this.secondArg);
                return;
            // Hands the given Surface to the holder's surface object.
            case 21:
                ((SurfaceHolder2) this.firstArg).surface.setSurface((Surface) this.secondArg);
                return;
            case 22:
                LoadTask loadTask = (LoadTask) this.firstArg;
                IOException iOException = (IOException) this.secondArg;
                // The load error is forwarded under its event name only when the session has a
                // listener.
                PlaybackListener playbackListener = loadTask.session.listener;
                if (playbackListener != null) {
                    playbackListener.onEvent("onLoadError", iOException);
                    return;
                }
                return;
            default:
                ContentFetch contentFetch = (ContentFetch) this.firstArg;
                View targetView = (View) this.secondArg;
                try {
                    // The request is built from the fetch's fields before any check, so the tag
                    // test and the queue check use the same request.
                    FetchRequest fetchRequest = new FetchRequest(contentFetch.id, contentFetch.sourceUrl, contentFetch.widthPx, contentFetch.heightPx, contentFetch.density, contentFetch.padding, contentFetch.timeoutMs, contentFetch.retryCount);
                    Context appContext = AppContext.current.context.getContext();
                    // Skip views already tagged with this fetch's tag value.
                    if (appContext != null && !TextUtils.isEmpty(contentFetch.tagValue)) {
                        Resources resources = appContext.getResources();
                        FlagKey flagKey = FlagKeys.CONTENT_TAG_KEY;
                        // The tag key's resource id is looked up by its name, read from the flag
                        // store, in the app's package.
                        String tag = (String) targetView.getTag(resources.getIdentifier((String) FlagHub.instance.store.get(flagKey), "id", appContext.getPackageName()));
                        if (tag != null && tag.equals(contentFetch.tagValue)) {
                            return;
                        }
                    }
                    // The fetch runs first and prepare() follows it, before the result is
                    // examined.
                    FetchResult fetchResult = contentFetch.fetch(targetView, fetchRequest);
                    fetchRequest.prepare();
                    // Nothing is queued when both primary and secondary are zero; a nonzero
                    // secondary always queues, while a zero secondary queues only when flag is set
                    // and no equal request is already in the queue, checked under the queue's
                    // lock.
                    if (fetchResult.primary != 0 || fetchResult.secondary != 0) {
                        int secondary = fetchResult.secondary;
                        if (secondary != 0 || fetchRequest.flag != 0) {
                            if (secondary == 0) {
                                FetchQueue cache = contentFetch.cache;
                                synchronized (cache.lock) {
                                    if (((LinkedList) cache.queue).contains(fetchRequest)) {
                                        return;
                                    }
                                }
                            }
                            contentFetch.cache.enqueue(fetchRequest);
                        }
                    }
                    return;
                } catch (Exception e) {
                    DataStoreReader.logError("Exception in fetchContentOnUIThread", e);
                    AppContext.current.sdk.reportError("ContentFetchTask.fetchContent", e);
                    return;
                }
        }
    }
}
