/*
 * Logs how long a signal host has run. It subtracts the stored start time from
 * SystemClock.elapsedRealtime and logs the host's canonical class name and the elapsed
 * milliseconds through DataStoreReader.log.
 */
package app.core;

import android.os.SystemClock;

public final class SignalRuntimeLogger implements Runnable {

    public final SignalHost host;

    /**
     * Must be an elapsedRealtime reading for the difference to mean anything.
     */
    public final long startTime;

    public SignalRuntimeLogger(SignalHost signalHost, long j) {
        this.host = signalHost;
        this.startTime = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String canonicalName = this.host.getClass().getCanonicalName();
        AppContext.instance.runtime.getClass();
        long jElapsedRealtime = SystemClock.elapsedRealtime() - this.startTime;
        // computeWidth only sets the builder's starting capacity and has no effect on the text.
        StringBuilder sb = new StringBuilder(ArrangementHelper.computeWidth(canonicalName, 40));
        sb.append("Signal runtime : ");
        sb.append(canonicalName);
        sb.append(" = ");
        sb.append(jElapsedRealtime);
        DataStoreReader.log(sb.toString());
    }
}
