/*
 * Sends one binder transaction to a remote service, picking the transaction code and parcel layout
 * from kind. Kinds 0 and 1 write a String followed by the inherited timeoutMillis, using codes 23
 * and 24. Any other kind writes a Bundle followed by the inherited callTimeMillis, using code 8.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

/** Sends one of three binder calls to the remote service, chosen by {@link #kind}. */
public final class ParcelWriteTask extends BaseTask {
    /**
     * Selects the switch branch in execute. Only 0 and 1 are matched exactly, and every other
     * value takes the Bundle path.
     */
    public final int kind;
    public final ClientHolder source;
    /**
     * Must be a String when kind is 0 or 1 and a Bundle otherwise, or the cast in execute throws
     * ClassCastException.
     */
    public final Object payload;

    public ParcelWriteTask(ClientHolder holder, Object payload, int kind) {
        // The same holder is passed to the superclass and also kept in source, which execute reads
        // remote from.
        super(holder, true);
        this.source = holder;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void execute() throws RemoteException {
        switch (kind) {
            case 0:
                ClientContext holderCtx = this.source.remote;
                String str = (String) payload;

                // The holder's remote context must be a BinderTransactor, because the cast fails
                // otherwise.
                BinderTransactor binderTransactor = (BinderTransactor) holderCtx;
                Parcel obtain = binderTransactor.obtainParcel();
                // The string is written before the long, so the receiving side must read them in
                // that order.
                obtain.writeString(str);
                obtain.writeLong(this.timeoutMillis);
                binderTransactor.transact(obtain, 23);
                return;
            case 1:
                ClientContext holderCtx1 = this.source.remote;
                String str1 = (String) payload;

                BinderTransactor binderTransactor1 = (BinderTransactor) holderCtx1;
                Parcel obtain1 = binderTransactor1.obtainParcel();
                obtain1.writeString(str1);
                obtain1.writeLong(this.timeoutMillis);
                binderTransactor1.transact(obtain1, 24);
                return;
            default:
                ClientContext holderCtx2 = this.source.remote;
                Bundle bundle = (Bundle) payload;

                BinderTransactor binderTransactor2 = (BinderTransactor) holderCtx2;
                Parcel obtain2 = binderTransactor2.obtainParcel();
                // The bundle goes first and the long after it; this order is the layout used for
                // transaction code 8.
                ParcelUtil.writeBundle(obtain2, bundle);
                obtain2.writeLong(this.callTimeMillis);
                binderTransactor2.transact(obtain2, 8);
                return;
        }
    }
}
