/*
 * Adapts an AppInstallAdData object to a binder-style interface registered under a fixed mediation
 * descriptor. The typed getters read fields straight from the delegate, converting ImageData into
 * NativeImage where needed, while onTransact maps incoming transaction codes onto those same
 * fields and methods and serializes each answer into the reply parcel. Every value comes from the
 * single delegate stored at construction.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NativeAppInstallAdMapperStub extends RemoteStub implements NativeAppInstallAdMapper {
    /**
     * Source of every value this stub reports; both the getters and onTransact dereference it, so
     * a null delegate makes them throw NullPointerException.
     */
    public final AppInstallAdData delegate;

    public NativeAppInstallAdMapperStub(AppInstallAdData appInstallAdData) {
        super("com.google.android.gms.ads.internal.mediation.client.INativeAppInstallAdMapper", 1);
        this.delegate = appInstallAdData;
    }

    @Override
    public final void validateView(WrappedObject wrappedObject) {
        // Unwraps the argument as a View; a non-View payload fails here with ClassCastException.
        View view = (View) AdSdkContext.unwrap(wrappedObject);
        AppInstallAdData appInstallAdData = this.delegate;
        appInstallAdData.getClass();
        // Throws ClassCastException when the view already has a non-null entry in
        // ViewTracker.trackedViews; otherwise returns without effect.
        if (ViewTracker.trackedViews.get(view) != null) {
            throw new ClassCastException();
        }
    }

    @Override
    public final List getImages() {
        // A null image list yields null rather than an empty list; otherwise each ImageData is
        // copied, in order, into a new NativeImage with the same uri, drawable, scale, width and
        // height, so an empty source gives an empty new list.
        ArrayList<ImageData> arrayList = this.delegate.images;
        if (arrayList != null) {
            ArrayList arrayList2 = new ArrayList();
            for (ImageData imageData : arrayList) {
                arrayList2.add(new NativeImage(imageData.uri, imageData.drawable, imageData.scale, imageData.width, imageData.height));
            }
            return arrayList2;
        }
        return null;
    }

    @Override
    public final AdImage getIcon() {
        // Null when the delegate has no icon; otherwise a fresh NativeImage built from the icon's
        // fields.
        ImageData imageData = this.delegate.icon;
        if (imageData != null) {
            return new NativeImage(imageData.uri, imageData.drawable, imageData.scale, imageData.width, imageData.height);
        }
        return null;
    }

    @Override
    public final String getHeadline() {
        return this.delegate.headline;
    }

    @Override
    public final String getBody() {
        return this.delegate.body;
    }

    @Override
    public final Bundle getExtras() {
        return this.delegate.extras;
    }

    @Override
    public final double getStarRating() {
        return this.delegate.starRating;
    }

    @Override
    public final String getStore() {
        return this.delegate.store;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2) {
        switch (i) {
            case 2:
                String str = this.delegate.advertiser;
                parcel2.writeNoException();
                parcel2.writeString(str);
                return true;
            case 3:
                // The list from getImages goes through writeList, so a null image list is written
                // as null.
                List images = getImages();
                parcel2.writeNoException();
                parcel2.writeList(images);
                return true;
            case 4:
                String str2 = this.delegate.body;
                parcel2.writeNoException();
                parcel2.writeString(str2);
                return true;
            case 5:
                AdImage icon = getIcon();
                parcel2.writeNoException();
                // getIcon may return null, and that null is handed to
                // ParcelUtils.writeStrongInterface as is.
                ParcelUtils.writeStrongInterface(parcel2, icon);
                return true;
            case 6:
                String str3 = this.delegate.price;
                parcel2.writeNoException();
                parcel2.writeString(str3);
                return true;
            case 7:
                double d = this.delegate.starRating;
                parcel2.writeNoException();
                parcel2.writeDouble(d);
                return true;
            case 8:
                String str4 = this.delegate.store;
                parcel2.writeNoException();
                parcel2.writeString(str4);
                return true;
            case 9:
                String str5 = this.delegate.headline;
                parcel2.writeNoException();
                parcel2.writeString(str5);
                return true;
            case 10:
                recordImpression();
                parcel2.writeNoException();
                return true;
            case 11:
                // Reads one strong binder from the request, wraps it and hands it to untrackView;
                // cases 12 and 16 follow the same pattern for validateView and trackView.
                untrackView(AdSdkContext.wrap(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 12:
                validateView(AdSdkContext.wrap(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 13:
                boolean overrideClickHandling = this.delegate.overrideClickHandling;
                parcel2.writeNoException();
                ClassLoader classLoader = ParcelUtils.classLoader;
                // Booleans travel as ints, 1 for true and 0 for false; case 14 does the same for
                // impression recording.
                parcel2.writeInt(overrideClickHandling ? 1 : 0);
                return true;
            case 14:
                boolean overrideImpressionRecording = this.delegate.overrideImpressionRecording;
                parcel2.writeNoException();
                ClassLoader classLoader2 = ParcelUtils.classLoader;
                parcel2.writeInt(overrideImpressionRecording ? 1 : 0);
                return true;
            case 15:
                Bundle extras = this.delegate.extras;
                parcel2.writeNoException();
                ParcelUtils.writeBundle(parcel2, extras);
                return true;
            case 16:
                trackView(AdSdkContext.wrap(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 17:
                VideoController videoController = getVideoController();
                parcel2.writeNoException();
                ParcelUtils.writeStrongInterface(parcel2, videoController);
                return true;
            case 18:
                // The reply carries a null binder whatever getAdChoicesView returns; cases 19 to
                // 21 likewise always write null.
                getAdChoicesView();
                parcel2.writeNoException();
                ClassLoader classLoader3 = ParcelUtils.classLoader;
                parcel2.writeStrongBinder(null);
                return true;
            case 19:
                parcel2.writeNoException();
                ClassLoader classLoader4 = ParcelUtils.classLoader;
                parcel2.writeStrongBinder(null);
                return true;
            case 20:
                getMediaView();
                parcel2.writeNoException();
                ClassLoader classLoader5 = ParcelUtils.classLoader;
                parcel2.writeStrongBinder(null);
                return true;
            case 21:
                parcel2.writeNoException();
                ClassLoader classLoader6 = ParcelUtils.classLoader;
                parcel2.writeStrongBinder(null);
                return true;
            case 22:
                // Arguments are evaluated left to right, so the first binder in the request is the
                // view and the next two are the maps, in the order trackViews expects.
                trackViews(AdSdkContext.wrap(parcel.readStrongBinder()), AdSdkContext.wrap(parcel.readStrongBinder()), AdSdkContext.wrap(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            default:
                return false;
        }
    }

    @Override
    public final WrappedObject getAdChoicesContent() {
        // Always null; no ad choices content is exposed.
        return null;
    }

    @Override
    public final void recordImpression() {
        this.delegate.getClass();
    }

    @Override
    public final WrappedObject getMediaView() {
        this.delegate.getClass();
        return null;
    }

    @Override
    public final WrappedObject getAdChoicesView() {
        this.delegate.getClass();
        return null;
    }

    @Override
    public final void trackView(WrappedObject wrappedObject) {
        View view = (View) AdSdkContext.unwrap(wrappedObject);
        this.delegate.getClass();
    }

    @Override
    public final boolean getOverrideClickHandling() {
        return this.delegate.overrideClickHandling;
    }

    @Override
    public final void trackViews(WrappedObject wrappedObject, WrappedObject wrappedObject2, WrappedObject wrappedObject3) {
        // The second and third arguments must unwrap to HashMap and the first to View, or the
        // casts throw ClassCastException.
        HashMap hashMap = (HashMap) AdSdkContext.unwrap(wrappedObject2);
        HashMap hashMap2 = (HashMap) AdSdkContext.unwrap(wrappedObject3);
        View view = (View) AdSdkContext.unwrap(wrappedObject);
        this.delegate.getClass();
    }

    @Override
    public final void untrackView(WrappedObject wrappedObject) {
        View view = (View) AdSdkContext.unwrap(wrappedObject);
        this.delegate.getClass();
    }

    @Override
    public final boolean getOverrideImpressionRecording() {
        return this.delegate.overrideImpressionRecording;
    }

    @Override
    public final VideoController getVideoController() {
        // Null when the delegate holds no video holder; otherwise the holder supplies the
        // controller.
        VideoHolder videoHolder = this.delegate.videoHolder;
        if (videoHolder != null) {
            return videoHolder.getVideoController();
        }
        return null;
    }

    @Override
    public final String getPrice() {
        return this.delegate.price;
    }

    @Override
    public final String getAdvertiser() {
        return this.delegate.advertiser;
    }

    @Override
    public final MediaContent getMediaContent() {
        // Always null for this mapper.
        return null;
    }
}
