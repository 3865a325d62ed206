/*
 * Multi-interface callback whose kind picks a behaviour and whose untyped first and second slots
 * hold that behaviour's collaborators. Each method casts the slots to the types it expects, so a
 * handler works only through the methods that match how it was built. runOn, openStream, transform
 * and run switch on kind; the other methods read the slots directly. The gmsg methods treat first
 * as a HashMap from path to a CopyOnWriteArrayList of listeners and synchronize on this. The
 * dispatch methods send a JSON payload to the AdWebView in first and log a JSONException instead
 * of throwing it.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebEventHandler implements ClickHandler, PendingTask, MessageHandler, ConnectionListener, ResultCallback, StringCallback, LoadErrorListener, CompletionHandler, ContentSource, ObjectCallback, FailureListener, ResponseTransformer, DeathNotifier {
    // Selects which behaviour the shared callback methods perform.
    public int kind;

    /**
     * Main collaborator; its type depends on kind, for example the HashMap registry made by the
     * one-int constructor, an AdWebView for the dispatch methods, or a future for connection
     * callbacks.
     */
    public Object first;

    /**
     * Secondary collaborator, such as the container passed to onClick, the action for
     * dispatchError or the task run by onError.
     */
    public Object second;

    public WebEventHandler(int type, Object first, Object second) {
        this.kind = type;

        this.first = first;
        this.second = second;
    }

    @Override
    public void performClick() {
        AdViewDelegate delegate = (AdViewDelegate) this.first;
        String[] clickableAssets = AssetNames.CLICKABLE_ASSETS;
        Map assetMap = ((AssetViewHolder) delegate).getAssetMap();
        if (assetMap != null) {
            for (int i = 0; i < 3; i++) {
                if (assetMap.get(clickableAssets[i]) != null) {
                    ((View.OnClickListener) delegate).onClick((ViewGroup) this.second);
                    return;
                }
            }
        }
    }

    @Override
    public void runOn(BoundService service) {
        // Kind 7 queues an event named by first with the Bundle in second; every other kind treats
        // first as an Activity and second as a screen name. Both branches take the EventQueue from
        // the service wrapper's target and enqueue a task instead of running it.
        switch (this.kind) {
            case 7:
                {
                    String name = (String) this.first;
                    Bundle params = (Bundle) this.second;
                    EventQueue queue = (EventQueue) ((BoundServiceImpl) service).wrapper.target;
                    queue.enqueue(new BundleEventTask(queue, "am", name, params, 1));
                    return;
                }
            default:
                {
                    Context activityContext = (Activity) this.first;
                    String screenName = (String) this.second;
                    WrappedObject wrapped = new WrappedObject(activityContext);
                    String packageName = activityContext.getPackageName();
                    TaskWrapper wrapper = ((BoundServiceImpl) service).wrapper;
                    Activity activity = (Activity) WrappedObject.unwrap(wrapped);
                    EventQueue queue = (EventQueue) wrapper.target;
                    queue.enqueue(new ActivityEventTask(queue, activity, screenName, packageName, 2));
                    return;
                }
        }
    }

    /**
     * Fails the future in first with an AdapterLoadError naming the adapter in second. While the
     * FIXED_LOAD_ERROR_CODE flag reads true, the code is forced to 3 whatever errorCode was.
     */
    public synchronized void reportLoadFailure(int errorCode) {
        ConfigFlag flag = AdFlags.FIXED_LOAD_ERROR_CODE;
        int code = ((Boolean) AdServices.instance.flags.read(flag)).booleanValue() ? 3 : errorCode;
        SettableFutureResult result = (SettableFutureResult) this.first;
        String adapterName = ((AdapterInfo) this.second).name;
        // 23 is the length of "adapter " plus " failed to load". A name "X" gives capacity 24 and
        // the message "adapter X failed to load"; a null name prints as "null".
        int capacity = String.valueOf(adapterName).length() + 23;
        String message = new StringBuilder(capacity).append("adapter ").append(adapterName).append(" failed to load")
                .toString();
        result.setException(new AdapterLoadError(message, code));
    }

    /**
     * Ignores both slots and wraps the listener with the default executor in an immutable
     * one-element set.
     */
    public Set toListenerSet(AdEventListener listener) {
        AdExecutor executor = AdExecutors.defaultExecutor;
        return Collections.singleton(new ListenerEntry(listener, executor));
    }

    public void dispatchSizeChanged(int x, int y, int width, int height) {
        // On a JSONException the event is skipped and only logged.
        try {
            JSONObject object = new JSONObject().put("x", x).put("y", y).put("width", width).put("height", height);
            ((AdWebView) this.first).dispatchEvent("onSizeChanged", object);
            return;
        } catch (JSONException e) {
            AdLog.error("Error occured while dispatching size change.", e);
            return;
        }
    }

    @Override
    public void accept(Object target) {
        String key = (String) this.first;
        String value = (String) this.second;
        ((KeyValueCallback) target).accept(key, value);
    }

    public void dispatchScreenInfo(int width, int height, int maxWidth, int maxHeight, float density, int rotation) {
        // density is stored as a JSON number. A NaN or infinite density makes put throw
        // JSONException, so no event is sent and only the log line is written.
        try {
            JSONObject object = new JSONObject().put("width", width).put("height", height).put("maxSizeWidth", maxWidth)
                    .put("maxSizeHeight", maxHeight).put("density", density).put("rotation", rotation);
            ((AdWebView) this.first).dispatchEvent("onScreenInfoChanged", object);
            return;
        } catch (JSONException e) {
            AdLog.error("Error occured while obtaining screen information.", e);
            return;
        }
    }

    public void dispatchError(String message) {
        // Unlike the other dispatch methods, this one checks first for null and then drops the
        // event without a log line; the action field comes from second.
        try {
            JSONObject object = new JSONObject().put("message", message).put("action", (String) this.second);
            EventDispatcher dispatcher = (AdWebView) this.first;
            if (dispatcher != null) {
                dispatcher.dispatchEvent("onError", object);
                return;
            }
            return;
        } catch (JSONException e) {
            AdLog.error("Error occurred while dispatching error event.", e);
            return;
        }
    }

    public void dispatchStateChanged(String state) {
        try {
            JSONObject object = new JSONObject().put("state", state);
            ((AdWebView) this.first).dispatchEvent("onStateChanged", object);
            return;
        } catch (JSONException e) {
            AdLog.error("Error occured while dispatching state change.", e);
            return;
        }
    }

    @Override
    public void onConnected() {
        try {
            ((SettableFutureResult) this.first)
                    .set((ServiceInterface) ((RemoteServiceClient) this.second).client.getService());
            return;
        } catch (DeadObjectException e) {
            ((SettableFutureResult) this.first).setException(e);
            return;
        }
    }

    public boolean tryHandleGmsg(Uri uri) {
        // Scheme and host are both compared without regard to case, so an upper-case GMSG scheme
        // still matches; any other scheme or host returns false and nothing is dispatched.
        if ("gmsg".equalsIgnoreCase(uri.getScheme()) && "mobileads.google.com".equalsIgnoreCase(uri.getHost())) {
            dispatchGmsg(uri);
            return true;
        }
        return false;
    }

    public void dispatchGmsg(Uri uri) {
        // The query is parsed before taking the lock; logging, the registry lookup and the handoff
        // to the executor all happen while holding it.
        String path = uri.getPath();
        AdUtils utils = AdRuntime.instance.utils;
        HashMap queryParameters = AdUtils.parseQuery(uri);
        synchronized (this) {
            if (AdLog.isLoggable(2)) {
                String pathText = String.valueOf(path);
                AdLog.debug(pathText.length() != 0 ? "Received GMSG: ".concat(pathText) : new String("Received GMSG: "));
                for (String key : (Set<String>) queryParameters.keySet()) {
                    String value = (String) queryParameters.get(key);
                    // 4 counts the two leading spaces and ": "; key "a" with value "b" gives
                    // capacity 6 and the line "  a: b".
                    int capacity = String.valueOf(key).length() + 4 + String.valueOf(value).length();
                    AdLog.debug(new StringBuilder(capacity).append("  ").append(key).append(": ").append(value).toString());
                }
            }
            // The path is the registry key; a path with no list is dropped without calling
            // anything.
            CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) ((HashMap) this.first).get(path);
            if (copyOnWriteArrayList != null) {
                for (GmsgListener listener : (CopyOnWriteArrayList<GmsgListener>) copyOnWriteArrayList) {
                    // Each listener gets its own JSCommand on the shared executor, so listeners
                    // run asynchronously, possibly after this method returns; iteration runs over
                    // a copy-on-write snapshot.
                    AdExecutors.sharedExecutor.execute(new JSCommand(1, this, listener, queryParameters));
                }
            }
        }
    }

    @Override
    public void onLoadError(LoadError error) {
        // Logs the URL from first together with the error, then delivers null to the sink in
        // second, so a failed load ends with null rather than an exception.
        String url = (String) this.first;
        String loadError = error.toString();
        // 21 is the 20 characters of "Failed to load URL: " plus the newline.
        int capacity = StringSizes.addLength(loadError, StringSizes.addLength(url, 21));
        AdLog.warn(new StringBuilder(capacity).append("Failed to load URL: ").append(url)
                .append("\n").append(loadError).toString());
        ((ResultSink) this.second).deliver(null);
    }

    @Override
    public ContentStream openStream() {
        switch (this.kind) {
            case 13:
                {
                    StreamOptions options = (StreamOptions) this.first;
                    ContentSource source = (ContentSource) this.second;
                    return new WrappedStream(options.owner, source.openStream(),
                            options, new TaskWrapper(options, 23));
                }
            default:
                {
                    ContentSource source = (ContentSource) this.first;
                    byte[] prefix = (byte[]) this.second;
                    ContentStream stream = source.openStream();
                    ByteArraySource bytes = new ByteArraySource(prefix);
                    return new PrefixedStream(bytes, prefix.length, stream);
                }
        }
    }

    @Override
    public void onError(Throwable e) {
        ((PendingTask) this.second).run();
    }

    /**
     * Removes one occurrence of the listener under k; a missing key does nothing, and an emptied
     * list stays in the map.
     */
    public synchronized void removeListener(String k, GmsgListener l) {
        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) ((HashMap) this.first).get(k);
        if (copyOnWriteArrayList == null) {
            return;
        }
        copyOnWriteArrayList.remove(l);
    }

    /**
     * Creates the list for k on first use. Duplicates are kept, so a listener added twice is
     * dispatched twice for each message.
     */
    public synchronized void addListener(String k, GmsgListener l) {
        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) ((HashMap) this.first).get(k);
        if (copyOnWriteArrayList == null) {
            copyOnWriteArrayList = new CopyOnWriteArrayList<>();
            ((HashMap) this.first).put(k, copyOnWriteArrayList);
        }
        copyOnWriteArrayList.add(l);
    }

    @Override
    public void onSuccess(Object result) {
        ((ResultTarget) this.first).onResult(result);
    }

    @Override
    public FutureResult transform(Object input) throws JSONException, AdLoadException {
        switch (this.kind) {
            case 3:
                {
                    ActiveViewUpdater updater = (ActiveViewUpdater) this.first;
                    Object parameters = this.second;
                    JsMessageSender sender = (JsSession) input;
                    SettableFutureResult result = new SettableFutureResult();
                    AdUtils utils = AdRuntime.instance.utils;
                    // The id is registered with a response listener that holds the returned future
                    // before the message goes out, and the same id is sent in the payload.
                    String id = AdUtils.randomId();
                    CallbackRegistry.instance.register(id, new ActiveViewResponseListener(updater, result));
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("id", id);
                    jSONObject.put("args", ((ActiveViewSerializer) updater.serializer).toJson(parameters));
                    sender.sendMessage("google.afma.activeView.handleUpdate", jSONObject);
                    return result;
                }
            case 21:
                {
                    OmidWebViewLoader loader = (OmidWebViewLoader) this.first;
                    String html = (String) this.second;
                    WebViewFactory factory = AdRuntime.instance.webViewFactory;
                    AdWebView webView = WebViewFactory.create((Context) loader.context,
                            new LayoutSpec(0, 0, 0, 1), "native-omid", false, false,
                            (ViewSignals) loader.viewSignals,
                            (VersionInfo) loader.versionInfo, null, (AdAnalytics) loader.analytics,
                            (ClientConfig) loader.clientConfig);
                    WebViewFutureResult result = new WebViewFutureResult(webView);
                    // The load listener, built on the returned future, is set before loadData
                    // starts the load.
                    webView.getViewClient().setLoadListener(new TaskWrapper(result, 26));
                    webView.loadData(html, "text/html", "UTF-8");
                    return result;
                }
            case 23:
                {
                    VideoRenderer renderer = (VideoRenderer) this.first;
                    JSONObject params = (JSONObject) this.second;
                    AdWebView webView = (AdWebView) input;
                    WebViewFutureResult result = new WebViewFutureResult(webView);
                    // Non-null controls pick the layout spec starting with 5, otherwise 4; the
                    // render listener is installed before the render message is sent.
                    if (renderer.options.controls != null) {
                        webView.setLayoutSpec(new LayoutSpec(5, 0, 0, 1));
                    } else {
                        webView.setLayoutSpec(new LayoutSpec(4, 0, 0, 1));
                    }
                    webView.getViewClient().setLoadListener(new RenderReadyTask(15, renderer, webView, result));
                    webView.sendMessage("google.afma.nativeAds.renderVideo", params);
                    return result;
                }
            case 24:
                {
                    LoaderProvider provider = (LoaderProvider) this.first;
                    AdRequestParams params = (AdRequestParams) this.second;
                    return ((AdLoader) ((LazyValue) provider.loaderSource).get()).load(params);
                }
            default:
                {
                    NativeJsonProcessor processor = (NativeJsonProcessor) this.first;
                    AdResponse response = (AdResponse) this.second;
                    JsEngine engine = (JsEngine) input;
                    // The request has the form {"response": server JSON, "sdk_params":
                    // {"isNonagon": true}}; the engine's reply is converted to a JSONObject on the
                    // processor's executor.
                    Boolean isNonagon = Boolean.TRUE;
                    JSONObject sdkParams = new JSONObject();
                    sdkParams.put("isNonagon", isNonagon);
                    JSONObject request = new JSONObject();
                    request.put("response", response.serverResponse.json);
                    request.put("sdk_params", sdkParams);
                    return ResultChains.transform(engine.call("google.afma.nativeAds.preProcessJson", request),
                            ResponseParsers.toJsonObject, processor.executor);
                }
        }
    }

    @Override
    public void onLoadFinished(boolean success) {
        HtmlLoadReporter reporter = (HtmlLoadReporter) this.first;
        Map params = (Map) this.second;
        HashMap message = MapFactory.of("messageType", "htmlLoaded");
        message.put("id", (String) params.get("id"));
        reporter.messenger.send(message);
    }

    @Override
    public void onReceived(String value) {
        AdUtils utils = AdRuntime.instance.utils;
        AdUtils.dispatch((Context) this.first, (String) this.second, value);
    }

    @Override
    public void onFailure(String error) {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            // Logs the class name of the adapter in second with the error, then reports code 0 to
            // the callback in first; a RemoteException from that report is logged, not rethrown.
            String canonicalName = ((MediationAdapter) this.second).getClass().getCanonicalName();
            // 30 is the length of the fixed middle text; class name "A" with error "e" gives
            // capacity 32.
            int capacity = String.valueOf(canonicalName).length() + 30 + String.valueOf(error).length();
            AdLog.info(new StringBuilder(capacity).append(canonicalName).append("failed to loaded medation ad: ").append(error)
                    .toString());
            ((MediationCallback) this.first).onAdFailedToLoad(0);
            return;
        } catch (RemoteException e) {
            AdLog.error("", e);
            return;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        ((SettableFutureResult) this.first).setException(new RuntimeException(StringSizes.appendInt(34, cause, "onConnectionSuspended: ")));
    }

    @Override
    public void run() {
        // Kind 2 fails the engine future before releasing the holder in second; any other kind
        // passes the reward in second to the dispatcher's listener.
        switch (this.kind) {
            case 2:
                ((SettableFutureResult) this.first).setException(new JsEngineException("Unable to obtain a JavascriptEngine."));
                ((JsEngineHolder) this.second).release();
                return;
            default:
                {
                    RewardDispatcher dispatcher = (RewardDispatcher) this.first;
                    RewardData reward = (RewardData) this.second;
                    ((RewardListener) dispatcher.listener).onReward(reward);
                    return;
                }
        }
    }

    @Override
    public void dispatchTouch(MotionEvent event) {
        ((View.OnTouchListener) (AdViewDelegate) this.first).onTouch(null, event);
    }

    public WebEventHandler(int type) {
        this.kind = type;
        // Kind 9 leaves both slots null; every other kind starts with an empty HashMap in first,
        // the registry that the gmsg methods read.
        switch (type) {
            case 9:
                return;
            default:
                this.first = new HashMap<>();
                return;
        }
    }

    /**
     * Kind 6: second keeps the application context instead of the given one, and first holds the
     * preloader created for adUnitId.
     */
    public WebEventHandler(Context context, String adUnitId) {
        this.kind = 6;
        this.second = context.getApplicationContext();
        ClientFactory factory = AdServices.instance.clientFactory;
        AdapterCreator creator = new AdapterCreator();
        this.first = (AdPreloader) new PreloaderRequest(context, adUnitId, creator).create(context, false);
    }

    /**
     * Kind 19, the layout performClick and dispatchTouch expect: the holder as delegate in first
     * and the container in second.
     */
    public WebEventHandler(NativeAdSession session, AssetViewHolder holder, ViewGroup container) {
        this.kind = 19;
        this.first = (AdViewDelegate) holder;
        this.second = container;
    }

    /**
     * Kind 0, the layout onConnected expects.
     */
    public WebEventHandler(RemoteServiceClient client, SettableFutureResult result) {
        this.kind = 0;
        this.second = client;
        this.first = result;
    }

    /**
     * Kind 5 with the web view in first, where the dispatch methods look for it.
     */
    public WebEventHandler(AdWebView webView) {
        this(5, webView, "");
    }

    /**
     * Kind 26 with the response in second; first stays null.
     */
    public WebEventHandler(AdResponse response) {
        this.kind = 26;
        this.second = response;
    }
}
