/*
 * Keeps five settings fixed at construction, and on each onAddExtra call passes them, together
 * with the received extra, to one static Sigmob call.
 */
package app.core;

import com.sigmob.sdk.Sigmob;

public final class ExtraForwarder implements com.sigmob.sdk.base.common.ae.a_2 {
    public final int type;
    public final boolean enabled;
    public final boolean silent;
    public final int count;
    public final boolean verbose;

    /**
     * The parameter order differs from the forwarded order: the call passes type first, then
     * enabled, silent, count and verbose.
     */
    public ExtraForwarder(boolean enabled, int type, int count, boolean silent, boolean verbose) {
        this.type = type;
        this.enabled = enabled;
        this.silent = silent;
        this.count = count;
        this.verbose = verbose;
    }

    @Override
    public final void onAddExtra(Object extra) {
        int count = this.count;
        boolean verbose = this.verbose;
        Sigmob.v12_m_9faee56b6c268e(this.type, this.enabled, this.silent, count, verbose, extra);
    }
}
