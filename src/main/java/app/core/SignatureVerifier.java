/*
 * Packs many unrelated callbacks into one class whose instances differ only by ordinal; each
 * static constant is a preset instance, and onResult, toString and load switch on ordinal to
 * choose behaviour. Alongside this it keeps static state: a lazily built AdClient guarded by
 * clientLock, and a deadline plus a pending token guarded by lock. extendDeadline sets the
 * deadline and hasValidToken consumes it. isGoogleSigned checks that a package has a single
 * signature that appears in an allowed list.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayInputStream;

import kotlin.coroutines.Continuation;
import kotlin.ranges.RangesKt;

import org.json.JSONObject;

/** Shared callback object; its behaviour in each callback is selected by {@link #ordinal}. */
public final class SignatureVerifier
        implements EventSink,
                AuthApi,
                JsonBodyConverter,
                TaskRunnable2,
                ResponseHandler,
                ResultCallback2 {
    public static SignatureVerifier instance;
    /**
     * Volatile so that the unsynchronized first read in getClient sees a fully published client.
     */
    public static volatile AdClient clientInstance;
    public final int ordinal;
    /**
     * Monitor for deadlineMillis and pendingToken in extendDeadline and hasValidToken.
     */
    public static final Object lock = new Object();
    /**
     * An elapsedRealtime value in milliseconds. Zero means no deadline is set.
     */
    public static long deadlineMillis;

    public static String pendingToken;
    public static ConnectionState connectionState;
    /**
     * Doubles as the ordinal-2 instance and as the monitor that getClient synchronizes on.
     */
    public static final SignatureVerifier clientLock = new SignatureVerifier(2);
    public static final SignatureVerifier ordinal3 = new SignatureVerifier(3);
    public static final SignatureVerifier ordinal4 = new SignatureVerifier(4);
    public static final SignatureVerifier ordinal5 = new SignatureVerifier(5);
    /**
     * Its toString returns the coil NullRequestData class name.
     */
    public static final SignatureVerifier nullRequestData = new SignatureVerifier(6);
    public static final SignatureVerifier ordinal7 = new SignatureVerifier(7);
    public static final Clock sharedMonitor = new Clock();
    public static final SignatureVerifier ordinal9 = new SignatureVerifier(9);
    public static final SignatureVerifier ordinal10 = new SignatureVerifier(10);
    public static final SignatureVerifier ordinal11 = new SignatureVerifier(11);
    public static final SignatureVerifier ordinal12 = new SignatureVerifier(12);
    public static final SignatureVerifier ordinal13 = new SignatureVerifier(13);
    public static final SignatureVerifier fallbackStringLoader = new SignatureVerifier(14);
    public static final SignatureVerifier stringLoader = new SignatureVerifier(15);
    public static final SignatureVerifier bodyLoader = new SignatureVerifier(16);
    public static final SignatureVerifier ordinal17 = new SignatureVerifier(17);
    public static final SignatureVerifier adClicked = new SignatureVerifier(18);
    public static final SignatureVerifier adImpression = new SignatureVerifier(19);
    public static final SignatureVerifier adClosed = new SignatureVerifier(20);
    public static final SignatureVerifier adLeftApplication = new SignatureVerifier(21);
    public static final SignatureVerifier adOpened = new SignatureVerifier(22);
    public static final SignatureVerifier adFailed = new SignatureVerifier(23);
    public static final SignatureVerifier adCompleted = new SignatureVerifier(24);
    public static final SignatureVerifier adLoaded = new SignatureVerifier(25);
    public static final SignatureVerifier action = new SignatureVerifier(26);
    public static final SignatureVerifier start = new SignatureVerifier(27);
    public static final SignatureVerifier pause = new SignatureVerifier(28);
    public static final SignatureVerifier resume = new SignatureVerifier(29);

    public SignatureVerifier(int ordinal) {
        this.ordinal = ordinal;
    }

    /**
     * Uses double-checked locking: the volatile field is read once without the lock and again
     * inside it. Only a caller that still finds it null while holding clientLock creates the
     * client, so concurrent first calls share a single AdClient.
     */
    public static final AdClient getClient(Context appContext) {
        AdClient adClient = clientInstance;
        if (adClient == null) {
            synchronized (clientLock) {
                adClient = clientInstance;
                if (adClient == null) {
                    appContext.getApplicationContext();
                    adClient = ComicStateParser.createClient(appContext);
                    clientInstance = adClient;
                }
            }
        }
        return adClient;
    }

    /**
     * coerceAtLeast(15000, 0) is 15000, so the deadline lands 15 seconds after now. For example, a
     * call at elapsedRealtime 1000 stores 16000.
     */
    public static void extendDeadline() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        synchronized (lock) {
            deadlineMillis = RangesKt.coerceAtLeast(15000L, 0L) + elapsedRealtime;
        }
    }

    /**
     * Returns false for a null package or null signatures. Only a package with exactly one
     * signature can match; any other count logs a warning and yields false.
     */
    public static boolean isGoogleSigned(PackageInfo appPkgInfo) {
        if (appPkgInfo == null || appPkgInfo.signatures == null) {
            return false;
        }
        KnownSignature foundSig = null;
        KnownSignature[] knownSigArr = KnownSignatures.allowed;
        Signature[] signatures = appPkgInfo.signatures;
        SignatureHash signatureHash = null;
        if (signatures != null) {
            if (signatures.length == 1) {
                // Hashes the raw bytes of the single signature so it can be compared against each
                // allowed entry.
                signatureHash = new SignatureHash(appPkgInfo.signatures[0].toByteArray());
                for (int i = 0; i < knownSigArr.length; i++) {
                    // Stops at the first allowed entry whose equals accepts this hash. A match is
                    // all that matters, not which entry it was.
                    if (knownSigArr[i].equals(signatureHash)) {
                        foundSig = knownSigArr[i];
                        break;
                    }
                }
            } else {
                Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            }
        }
        return foundSig != null;
    }

    /**
     * Clears the current deadline.
     *
     * @return {@code true} if a pendingToken is set or the deadline had not yet passed.
     */
    public static boolean hasValidToken() {
        long j = SystemClock.elapsedRealtime();

        synchronized (lock) {
            // True only when a deadline is set and not yet reached. For example, with deadline
            // 16000, a check at 5000 gives true and a check at 17000 gives false.
            boolean hasDeadlinePassed = (deadlineMillis >= j) && (deadlineMillis != 0);

            // Every call clears the deadline, so a second call without another extendDeadline
            // relies on pendingToken alone.
            deadlineMillis = 0L;

            if (pendingToken != null || hasDeadlinePassed) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onResult(Object o) {
        // Each ordinal from 18 to 28 casts the argument to its listener type and fires one event.
        // Ordinal 29, like any other unlisted ordinal, reaches default and calls onResume.
        switch (ordinal) {
            case 18:
                ((AdListener2) o).onAdClicked();
                break;
            case 19:
                ((ImpressionListener) o).onAdImpression();
                break;
            case 20:
                ((AdEventListener) o).onAdClosed();
                break;
            case 21:
                ((AdEventListener) o).onAdLeftApplication();
                break;
            case 22:
                ((AdEventListener) o).onAdOpened();
                break;
            case 23:
                ((AdEventListener) o).onAdFailed();
                break;
            case 24:
                ((AdEventListener) o).onAdCompleted();
                break;
            case 25:
                ((LoadListener) o).onAdLoaded();
                break;
            case 26:
                ((ActionListener) o).onAction();
                break;
            case 27:
                ((LifecycleListener) o).onStart();
                break;
            case 28:
                ((LifecycleListener) o).onPause();
                break;
            default:
                ((LifecycleListener) o).onResume();
                break;
        }
    }

    @Override
    public Object convert(JSONObject jSONObject) {
        // Serializes the JSON to text and exposes its bytes, encoded with the charset in
        // Encodings.utf8, as an input stream.
        return new ByteArrayInputStream(jSONObject.toString().getBytes(Encodings.utf8));
    }

    @Override
    public Object loadSession(Continuation continuation) {
        // Always throws, whatever the ordinal, so callers must expect IllegalStateException.
        throw new IllegalStateException("SECURITY_V3_TRANSPORT_NOT_CONFIGURED");
    }

    @Override
    public Object verifyChallenge(SecurityV3ChallengeTicket securityV3ChallengeTicket, Continuation continuation) {
        // Always throws, just as loadSession does.
        throw new IllegalStateException("SECURITY_V3_TRANSPORT_NOT_CONFIGURED");
    }

    @Override
    public String toString() {
        switch (ordinal) {
            case 6:
                return "coil.request.NullRequestData";
            default:
                return super.toString();
        }
    }

    @Override
    public Object load(DataSource dataSource) {
        // Ordinal 16 and any unlisted ordinal return the request body directly. Ordinals 15 and 14
        // ask the client holder through a dispatched callback and wait for the answer.
        switch (ordinal) {
            case 16:
                return ((RequestData) dataSource).body();
            case 15:
                ClientHolder clientHolder = (ClientHolder) ((RequestData) dataSource).wrapper.holder;
                ResultFuture resultFuture = new ResultFuture(clientHolder);
                // CallbackRunnable kind 0 fills resultFuture. getResult then waits up to
                // deadline(500L) and may return null.
                clientHolder.dispatch(new CallbackRunnable(clientHolder, resultFuture, 0));
                return (String) resultFuture.getResult(String.class, resultFuture.deadline(500L));
            case 14:
                RequestData requestData = (RequestData) dataSource;
                ClientHolder clientHolder2 = (ClientHolder) requestData.wrapper.holder;
                ResultFuture resultFuture2 = new ResultFuture(clientHolder2);
                // Tries callback kind 3 first. Only a null result falls through to kind 4, and if
                // both are null the method returns an empty string.
                clientHolder2.dispatch(new CallbackRunnable(clientHolder2, resultFuture2, 3));
                String callbackResult = (String) resultFuture2.getResult(String.class, resultFuture2.deadline(500L));
                if (callbackResult == null) {
                    ClientHolder clientHolder3 = (ClientHolder) requestData.wrapper.holder;
                    ResultFuture resultFuture3 = new ResultFuture(clientHolder3);
                    clientHolder3.dispatch(new CallbackRunnable(clientHolder3, resultFuture3, 4));
                    callbackResult = (String) resultFuture3.getResult(String.class, resultFuture3.deadline(500L));
                    if (callbackResult == null) {
                        return "";
                    }
                }
                return callbackResult;
            default:
                return ((RequestData) dataSource).body();
        }
    }

    @Override
    public void run() {
    }
}
