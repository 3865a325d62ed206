/*
 * Packs one of four remote calls into a single task type: kind decides what owner, payload and
 * listener hold and which transaction execute sends. execute writes the arguments into a parcel
 * obtained from the binder handle and transacts it with a per-kind code. onFailure completes the
 * result future with null for kinds 0 and 1 only. The first constructor takes kind from its
 * caller; the other two fix kind 2 and kind 3.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public final class ResultTask extends BaseTask {
    public final int kind;
    /**
     * Holds a ClientHolder when set by the first constructor and a ClientContext when set by the
     * other two; execute casts it to match the kind.
     */
    public final Object owner;
    public final Object payload;
    public final Object listener;

    /**
     * In execute, cases 0 and 1 read payload as a Bundle and a String respectively, and listener
     * as a ResultFuture.
     */
    public ResultTask(ClientHolder holder, Object data, ResultFuture future, int kind) {
        super(holder, true);
        this.kind = kind;
        this.owner = holder;
        this.payload = data;
        this.listener = future;
    }

    public ResultTask(ClientContext contextOwner, Activity activity, Bundle bundle) {
        super(contextOwner.holder, true);
        this.kind = 2;
        this.owner = contextOwner;
        this.payload = bundle;
        this.listener = activity;
    }

    public ResultTask(ClientContext contextOwner, Activity activity, ResultFuture future) {
        super(contextOwner.holder, true);
        this.kind = 3;
        this.owner = contextOwner;
        this.payload = activity;
        this.listener = future;
    }

    @Override
    public final void execute() throws RemoteException {
        switch (kind) {
            // Kind 0 writes a Bundle, then the future as a binder, then the inherited sessionId,
            // in that order, and sends transaction 32.
            case 0:
                RemoteHandle handle0 = ((ClientHolder)owner).handle;
                Bundle data0 = (Bundle)payload;
                ResultFuture future0 = (ResultFuture)listener;
                long sessionId0 = sessionId;
                BinderTransactor transactor0 = (BinderTransactor)handle0;
                Parcel parcel0 = transactor0.obtainParcel();
                ParcelUtil.writeBundle(parcel0, data0);
                ParcelUtil.writeBinder(parcel0, future0);
                parcel0.writeLong(sessionId0);
                transactor0.transact(parcel0, 32);
                return;
            // Kind 1 writes only the string and the future, with no id.
            case 1:
                RemoteHandle handle1 = ((ClientHolder)owner).handle;
                String text = (String)payload;
                ResultFuture future1 = (ResultFuture)listener;
                BinderTransactor transactor1 = (BinderTransactor)handle1;
                Parcel parcel1 = transactor1.obtainParcel();
                parcel1.writeString(text);
                ParcelUtil.writeBinder(parcel1, future1);
                transactor1.transact(parcel1, 6);
                return;
            case 2:
                // Kinds 2 and 3 reach the handle through the context's holder and wrap the
                // Activity in an AdSdkContext binder before writing it.
                RemoteHandle handle2 = ((ClientContext)owner).holder.handle;
                AdSdkContext context2 = new AdSdkContext((Activity)listener);
                Bundle data2 = (Bundle)payload;
                long taskId2 = taskId;
                BinderTransactor transactor2 = (BinderTransactor)handle2;
                Parcel parcel2 = transactor2.obtainParcel();
                ParcelUtil.writeBinder(parcel2, context2);
                ParcelUtil.writeBundle(parcel2, data2);
                parcel2.writeLong(taskId2);
                transactor2.transact(parcel2, 27);
                return;
            // Any kind other than 0, 1 or 2 lands here; payload holds the Activity and listener
            // holds the future, as the third constructor stores them.
            default:
                RemoteHandle handle3 = ((ClientContext)owner).holder.handle;
                AdSdkContext context3 = new AdSdkContext((Activity)payload);
                ResultFuture future3 = (ResultFuture)listener;
                long taskId3 = taskId;
                BinderTransactor transactor3 = (BinderTransactor)handle3;
                Parcel parcel3 = transactor3.obtainParcel();
                ParcelUtil.writeBinder(parcel3, context3);
                ParcelUtil.writeBinder(parcel3, future3);
                parcel3.writeLong(taskId3);
                transactor3.transact(parcel3, 31);
                return;
        }
    }

    @Override
    public void onFailure() {
        // Only kinds 0 and 1 complete their future with null; other kinds return without touching
        // listener.
        switch (kind) {
            case 0:
                ((ResultFuture)listener).set(null);
                return;
            case 1:
                ((ResultFuture)listener).set(null);
                return;
            default:
                return;
        }
    }
}
