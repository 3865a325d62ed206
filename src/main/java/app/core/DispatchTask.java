/*
 * Runs one of many small deferred actions, chosen by an integer kind, so that callers can hand a
 * single Runnable to a handler, executor or thread. Each instance carries two untyped objects,
 * target and payload, whose types depend on the kind and are cast inside run(). Passing the wrong
 * types for a kind fails with ClassCastException when the task runs, not when it is built. The
 * actions include showing ad SDK views and full-screen ads, forwarding results to callbacks,
 * piping bytes into file-descriptor streams, calling a remote measurement service through a
 * binder, and filling a shared user-agent string under a lock. Any kind without its own branch
 * cancels a future when a holder reports cancellation.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.kwad.sdk.api.KsSplashScreenAd;
import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import kotlin.Unit;

import org.json.JSONObject;

public final class DispatchTask implements Runnable {
                /**
                 * Selects the branch in run(); values 0 through 20 each have their own branch, and
                 * every other value, including negatives, falls to the default branch.
                 */
                public final int kind;
                /**
                 * First operand; its type depends on kind, for example a TrackedFuture for kind 10
                 * or a byte array for kind 8.
                 */
                public final Object target;
                /**
                 * Second operand, left non-final so it can be assigned after construction; the
                 * ProgressBarView constructor leaves it null.
                 */
                public       Object payload;

                /**
                 * Stores the operands as given; nothing checks that their types match the kind.
                 */
                public DispatchTask(int kind, Object target, Object payload) {
                    this.kind = kind;
                    this.target = target;
                    this.payload = payload;
                }

                /**
                 * Dispatches on kind with arrow cases, so exactly one branch runs and there is no
                 * fall-through between them.
                 */
                @Override
                public final void run() {
                    switch (kind) {
                        case 0 -> {
                            // Initialization runs before the disable step below, so if initialize
                            // throws, the component is not disabled.
                            StartupInitializer t = (StartupInitializer) target;
                            Context ctx = (Context) payload;
                            t.initialize(ctx);
                            // Disables the component named after the initializer's class once initialization
                            // has run, so it happens only once per enablement.
                            ComponentToggle.disable(ctx, t.getClass().getName());
                        }
                        // Hands the target to the sink, with Unit.INSTANCE filling the second
                        // argument as Kotlin's no-value object.
                        case 1 -> ((ResultSink) payload).accept((ResultSource) target, Unit.INSTANCE);
                        case 2 -> {
                            InterstitialHolder h = (InterstitialHolder) target;
                            Activity a = (Activity) payload;
                            UnifiedInterstitialAD iad = h.ad;
                            // Does nothing when the holder has no ad yet.
                            if (iad!= null) iad.showFullScreenAD(a);
                        }
                        case 3 -> {
                            ProgressBarView v = (ProgressBarView) target;
                            Handler h = v.handler;
                            // Only while progress is below 100, this posts a message with what=1
                            // carrying the payload to the view's handler. It then removes any copy
                            // of this same task still queued on that handler, so that copy will
                            // not run again.
                            if (v.getProgress() < 100) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = (String) payload;
                                h.sendMessage(msg);
                                h.removeCallbacks(this);
                            }
                        }
                        case 4 -> {
                            BiddingAdHolder2 h = (BiddingAdHolder2) target;
                            Activity a = (Activity) payload;
                            if (h.ad!= null) {
                                // For server bidding, the ad's own eCPM is reported back as the
                                // bid before the ad is shown; otherwise it is shown without
                                // setting a bid.
                                if (h.loader.isServerBidding()) h.ad.setBidECPM(h.ad.getECPM());
                                h.ad.showAD(a);
                            }
                        }
                        case 5 -> {
                            SplashAdHolder h = (SplashAdHolder) target;
                            ViewGroup c = (ViewGroup) payload;
                            KsSplashScreenAd ad = h.ad;
                            if (ad!= null) {
                                View v = ad.getView(c.getContext(), new SplashViewListener(h));
                                if (v!= null) {
                                    // A View can have only one parent, so it is detached from any
                                    // previous one before being added. The -1, -1 layout params
                                    // mean MATCH_PARENT in both directions, and the container is
                                    // emptied first so the splash view is its only child.
                                    ViewParent parent = v.getParent();
                                    if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(v);
                                    v.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                                    c.removeAllViews();
                                    c.addView(v);
                                }
                            }
                        }
                        case 6 -> {
                            UrlNavigator nav = (UrlNavigator) payload;
                            String html = (String) target;
                            // Loads the string as inline HTML encoded as UTF-8, not as a URL.
                            nav.webView.loadData(html, "text/html", "UTF-8");
                        }
                        case 7 -> {
                            Context remote = (Context) payload;
                            String rpcName = (String) target;
                            // Flag keys are set up from the remote context before either flag is
                            // read.
                            FlagKeys.initialize(remote);

                            // Measurement is enabled when the primary flag is true, or else when
                            // the fallback flag is; for example, primary false and fallback true
                            // gives true.
                            boolean newPath = (Boolean) FlagHub.instance.flags.read(FlagKeys.primaryKey);
                            if (!newPath) newPath = (Boolean) FlagHub.instance.flags.read(FlagKeys.fallbackKey);
                            Bundle extras = new Bundle();
                            extras.putBoolean("measurementEnabled", newPath);

                            // Double-checked locking builds one shared client. The context, name
                            // and extras from whichever task gets here first are kept, and later
                            // tasks reuse that client.
                            if (ClientHolder.instance == null) {
                                synchronized (ClientHolder.class) {
                                    if (ClientHolder.instance == null) {
                                        ClientHolder.instance = new ClientHolder(remote, rpcName, extras);
                                    }
                                }
                            }
                            AdEventHandler handler = ClientHolder.instance.eventHandler;
                            RequestData req = new RequestData(handler);
                            int mode = 1;
                            try {
                                RemoteStub svc;
                                // any failure while obtaining the service is reported as a remote call failure
                                try {
                                    IBinder raw = CategoryPlaceholderFactory.getProvider(remote)
                                            .getBinder("com.google.android.gms.ads.measurement.DynamiteMeasurementManager");
                                    // A null binder leaves svc null, so the obtainParcel call
                                    // below throws NullPointerException, which the outer catch
                                    // logs like any other remote failure.
                                    if (raw == null) svc = null;
                                    else {
                                        IInterface iface = raw.queryLocalInterface("com.google.android.gms.ads.measurement.IMeasurementManager");
                                        // Reuses the local proxy returned by the binder when there
                                        // is one; otherwise it wraps the raw binder with the
                                        // interface descriptor.
                                        svc = iface instanceof MeasurementManagerProxy ? (MeasurementManagerProxy) iface
                                                : new MeasurementManagerProxy(raw, "com.google.android.gms.ads.measurement.IMeasurementManager", mode);
                                    }
                                } catch (Exception e) {
                                    throw new RemoteCallException(e);
                                }
                                // The request is written into a parcel obtained from the stub and
                                // sent as transaction code 1.
                                Parcel p = svc.obtainParcel();
                                ParcelUtils.writeRequest(p, req);
                                svc.transact(p, 1);
                            } catch (RemoteCallException | NullPointerException | RemoteException e) {
                                AdLogger.logError("#007 Could not call remote method.", e);
                            }
                        }
                        case 8 -> {
                            byte[] serialized = (byte[]) target;
                            ParcelFileDescriptor.AutoCloseOutputStream stream = (ParcelFileDescriptor.AutoCloseOutputStream) payload;
                            DataOutputStream out = null;
                            try {
                                out = new DataOutputStream(stream);
                                // Frames the bytes with a length prefix: for a 5-byte array, the
                                // stream gets the 4-byte big-endian int 5 followed by the 5 bytes,
                                // 9 bytes in all.
                                out.writeInt(serialized.length);
                                out.write(serialized);
                            } catch (IOException ex) {
                                AdLogger.warn("Error transporting the ad response", ex);
                                AppContext.instance.reporter.report("LargeParcelTeleporter.pipeData.1", ex);
                            } finally {
                                // Closes the data stream when it was created, which also closes
                                // the wrapped descriptor stream; if creating it failed, the
                                // descriptor stream is closed directly.
                                if (out == null) CoroutineLauncher.closeQuietly(stream);
                                else CoroutineLauncher.closeQuietly(out);
                            }
                        }
                        case 9 -> {
                            UserAgentProvider host = (UserAgentProvider) target;
                            // Setting userAgent and calling notifyAll while holding host.lock
                            // wakes any thread waiting on that lock for the value.
                            synchronized (host.lock) {
                                Context c = (Context) payload;
                                String ua;
                                try {
                                    // Any Throwable while creating the WebView or reading its
                                    // settings switches to the fallback string, so userAgent is
                                    // always assigned before the notify.
                                    WebView v = new WebView(c);
                                    WebSettings s = v.getSettings();
                                    ua = s.getUserAgentString();
                                } catch (Throwable t) {
                                    ua = UserAgentProvider.fallbackUserAgent();
                                }
                                host.userAgent = ua;
                                host.lock.notifyAll();
                            }
                        }
                        case 10 -> {
                            FutureCallback cb = (FutureCallback) payload;
                            Future f = (TrackedFuture) target;
                            try {
                                // get() blocks this thread until the future completes.
                                Object val = f.get();
                                cb.onSuccess(val);
                            } catch (ExecutionException ee) {
                                // The ExecutionException is unwrapped so the callback receives the
                                // original cause.
                                cb.onFailure(ee.getCause());
                            } catch (InterruptedException ie) {
                                // Restores the interrupt flag before reporting the interruption to
                                // the callback.
                                Thread.currentThread().interrupt();
                                cb.onFailure(ie);
                            } catch (Exception ex) {
                                cb.onFailure(ex);
                            }
                        }
                        // Forwards the target runnable to the executor, so the task is scheduled
                        // in one place and runs wherever the executor chooses.
                        case 11 -> ((Executor) payload).execute((Runnable) target);
                        case 12 -> {
                            WebViewHolder wrap = (WebViewHolder) payload;
                            String url = (String) target;
                            ListenerAdapter host = wrap.listener;
                            Uri uri = Uri.parse(url);
                            // Casts the listener's target to AdWebView to reach its client; when
                            // there is no client, the branch only logs and the parsed Uri is
                            // dropped.
                            AdWebViewClient client = ((AdWebView) (WebView) host.target).getClient();
                            if (client== null) AdLogger.info("Unable to pass GMSG, no AdWebViewClient for AdWebView!");
                            else client.handleUri(uri);
                        }
                        case 13 -> {
                            AdWebView v = (AdWebView) payload;
                            // Sends the JSON object as an AFMA_updateActiveView event on the
                            // payload web view.
                            v.sendEvent("AFMA_updateActiveView", (JSONObject) target);
                        }
                        case 15 -> {
                            ListProvider s = (ListProvider) payload;
                            RemoteStub stub = (ListCallbackStub) target;
                            try {
                                // Writes the provider's list as a typed list into a parcel and
                                // sends it through the stub as transaction code 1; a
                                // RemoteException is logged with an empty message and not
                                // rethrown.
                                ArrayList list = s.getItems();
                                Parcel data = stub.obtainParcel();
                                data.writeTypedList(list);
                                stub.transact(data, 1);
                            } catch (RemoteException ex) {
                                AdLogger.warn("", ex);
                            }
                        }
                        case 16 -> {
                            InputStream src = (InputStream) target;
                            ParcelFileDescriptor fd = (ParcelFileDescriptor) payload;
                            // I/O failures while piping are ignored
                            try {
                                // The try-with-resources closes the output stream, and with it the
                                // descriptor, whether or not the copy succeeds.
                                try (ParcelFileDescriptor.AutoCloseOutputStream dst = new ParcelFileDescriptor.AutoCloseOutputStream(fd)) {
                                    CoroutineLauncher.copy(src, dst, false);
                                } catch (Throwable t) {
                                    // On failure the input stream is closed too. Any error from
                                    // that close is attached to the original as suppressed, and
                                    // the original is rethrown.
                                    if (src!= null) try {
                                        src.close();
                                    } catch (Throwable suppressed) {
                                        ThrowableSuppressor.INSTANCE.suppress(t, suppressed);
                                    }
                                    throw t;
                                }
                                // On success the input stream is closed here.
                                src.close();
                            } catch (IOException e) {
                            }
                        }
                        case 14 -> {
                            ResultCallback2 cb = (ResultCallback2) payload;
                            Object arg = target;
                            try {
                                // Any Throwable from the callback is recorded and logged instead
                                // of escaping run(), so it does not propagate to whatever executes
                                // this task.
                                cb.onResult(arg);
                            } catch (Throwable t) {
                                AppContext.instance.reporter.recordException("EventEmitter.notify", t);
                                AdLogger.logException("Event emitter exception.", t);
                            }
                        }
                        case 17 -> {
                            Dispatcher d = (Dispatcher) target;
                            QueuedEvent av = (QueuedEvent) payload;
                            try {
                                // If interrupted while adding, the event is not queued and the
                                // interrupt flag is restored for the caller.
                                d.queue.put(av);
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                            }
                        }
                        case 18 -> {
                            MessageRouter d = (MessageRouter) target;
                            PendingMessage m = (PendingMessage) payload;
                            // Pushes the pending message onto the router's channel.
                            d.channel.push(m);
                        }
                        case 19 -> {
                            WindowHolder wrap = (WindowHolder) payload;
                            Drawable d = (Drawable) target;
                            ActivityHost host = (ActivityHost) wrap.host;
                            // Sets the drawable as the background of the host activity's window.
                            host.activity.getWindow().setBackgroundDrawable(d);
                        }
                        case 20 -> {
                            ReferenceHolder q = (ReferenceHolder) target;
                            ReferenceItem item = (ReferenceItem) q.target;
                        }
                        default -> {
                            CancellableHolder wrap = (CancellableHolder) payload;
                            Future f = (Future) target;
                            // Cancels the future with interruption only when the holder reports
                            // cancellation; otherwise the future is left as it is.
                            if (wrap.isCancelled()) f.cancel(true);
                        }
                    }
                }

                // same as the three-argument form with the two objects given in reverse order; the flag only selects this overload
                public DispatchTask(int kind, Object payload, boolean swapped, Object target) {
                    this.kind = kind;
                    this.payload = payload;
                    this.target = target;
                }

                /**
                 * Builds a kind 3 progress task. Payload starts null, so unless it is assigned
                 * before run(), the posted message carries a null object.
                 */
                public DispatchTask(ProgressBarView view) {
                    this.kind = 3;
                    this.target = view;
                }
}
