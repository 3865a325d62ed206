/*
 * Serves the fields of a NativeContentAdData holder through a Binder stub. The getters return the
 * holder's strings, flags and extras directly, turn stored ImageData into NativeImage objects, and
 * reach the video controller through the holder's video object. onTransact is the entry point for
 * remote calls: it reads any wrapped view arguments from the request parcel, calls the matching
 * method, then writes the no-exception header and the result to the reply. Some getters return
 * null without reading any field.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NativeContentAdMapperStub extends RemoteStub implements NativeContentAdMapper {
    /**
     * Set once by the constructor and read by most methods; no method here replaces it.
     */
    public final NativeContentAdData content;

    public NativeContentAdMapperStub(NativeContentAdData nativeContentAdData) {
        super("com.google.android.gms.ads.internal.mediation.client.INativeContentAdMapper", 1);
        this.content = nativeContentAdData;
    }

    @Override
    public final String getAdvertiser() {
        return this.content.advertiser;
    }

    @Override
    public final String getBody() {
        return this.content.body;
    }

    @Override
    public final String getCallToAction() {
        return this.content.callToAction;
    }

    @Override
    public final Bundle getExtras() {
        return this.content.extras;
    }

    @Override
    public final String getHeadline() {
        return this.content.headline;
    }

    @Override
    public final WrappedObject getIcon() {
        // getClass() here serves only to throw NullPointerException when content is null. The icon
        // is always reported as null.
        this.content.getClass();
        return null;
    }

    @Override
    public final List getImages() {
        // A null images list gives null, not an empty list. Otherwise a fresh list is built on
        // every call, with each ImageData copied into a new NativeImage, so two calls return
        // distinct lists.
        ArrayList arrayList = this.content.images;
        if (arrayList != null) {
            ArrayList arrayList2 = new ArrayList();
            for (Object obj : arrayList) {
                // Each element must be an ImageData, or the cast throws ClassCastException.
                ImageData imageData = (ImageData) obj;
                arrayList2.add(new NativeImage(imageData.uri, imageData.drawable, imageData.scale, imageData.width, imageData.height));
            }
            return arrayList2;
        }
        return null;
    }

    @Override
    public final AdImage getLogo() {
        // A missing logo gives null. Otherwise a new NativeImage is built on each call from the
        // same five fields used for images.
        ImageData imageData = this.content.logo;
        if (imageData != null) {
            return new NativeImage(imageData.uri, imageData.drawable, imageData.scale, imageData.width, imageData.height);
        }
        return null;
    }

    @Override
    public final MediaContent getMediaContent() {
        return null;
    }

    @Override
    public final boolean getOverrideClickHandling() {
        return this.content.overrideClickHandling;
    }

    @Override
    public final boolean getOverrideImpressionRecording() {
        return this.content.overrideImpressionRecording;
    }

    @Override
    public final VideoController getVideoController() {
        // With no video holder, the controller is null.
        VideoHolder videoHolder = this.content.video;
        if (videoHolder != null) {
            return videoHolder.getVideoController();
        }
        return null;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2) {
        // Codes not listed, such as 1, 17 or 18, return false and leave the reply untouched. Every
        // listed code writes the no-exception header before any result.
        switch (i) {
            case 2:
                // The string cases read content fields directly instead of calling the getters,
                // which return the same fields.
                String headline = this.content.headline;
                parcel2.writeNoException();
                parcel2.writeString(headline);
                return true;
            case 3:
                // Images go through getImages, so the reply carries converted NativeImage objects,
                // or null when content has no images.
                List images = getImages();
                parcel2.writeNoException();
                parcel2.writeList(images);
                return true;
            case 4:
                String body = this.content.body;
                parcel2.writeNoException();
                parcel2.writeString(body);
                return true;
            case 5:
                AdImage logo = getLogo();
                parcel2.writeNoException();
                ParcelUtils.writeStrongInterface(parcel2, logo);
                return true;
            case 6:
                String callToAction = this.content.callToAction;
                parcel2.writeNoException();
                parcel2.writeString(callToAction);
                return true;
            case 7:
                String advertiser = this.content.advertiser;
                parcel2.writeNoException();
                parcel2.writeString(advertiser);
                return true;
            case 8:
                // Calls that return nothing reply with the header alone.
                recordImpression();
                parcel2.writeNoException();
                return true;
            case 9:
                // The single argument is a strong binder, wrapped here before untrackView unwraps
                // it back to a View.
                untrackView(AdSdkContext.wrap(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 10:
                trackView(AdSdkContext.wrap(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 11:
                // Booleans are sent as an int: 1 for true and 0 for false.
                int overrideImpressionRecording = this.content.overrideImpressionRecording ? 1 : 0;
                parcel2.writeNoException();
                ClassLoader classLoader = ParcelUtils.classLoader;
                parcel2.writeInt(overrideImpressionRecording);
                return true;
            case 12:
                int overrideClickHandling = this.content.overrideClickHandling ? 1 : 0;
                parcel2.writeNoException();
                ClassLoader classLoader2 = ParcelUtils.classLoader;
                parcel2.writeInt(overrideClickHandling);
                return true;
            case 13:
                Bundle extras = this.content.extras;
                parcel2.writeNoException();
                ParcelUtils.writeBundle(parcel2, extras);
                return true;
            case 14:
                setClickListener(AdSdkContext.wrap(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 15:
                // Codes 15, 19, 20 and 21 all reply with a null binder. Codes 15 and 20 first call
                // their getter, which can only fail when content is null.
                getAdChoicesView();
                parcel2.writeNoException();
                ClassLoader classLoader3 = ParcelUtils.classLoader;
                parcel2.writeStrongBinder(null);
                return true;
            case 16:
                VideoController videoController = getVideoController();
                parcel2.writeNoException();
                ParcelUtils.writeStrongInterface(parcel2, videoController);
                return true;
            case 19:
                parcel2.writeNoException();
                ClassLoader classLoader4 = ParcelUtils.classLoader;
                parcel2.writeStrongBinder(null);
                return true;
            case 20:
                getIcon();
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
                // Three binders are read in order, the view first and then the two maps, so the
                // caller must write them in that same order.
                trackViews(AdSdkContext.wrap(parcel.readStrongBinder()), AdSdkContext.wrap(parcel.readStrongBinder()), AdSdkContext.wrap(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void recordImpression() {
        this.content.getClass();
    }

    @Override
    public final void setClickListener(WrappedObject wrappedObject) {
        // The unwrapped object must be a View, or the cast throws ClassCastException.
        View view = (View) AdSdkContext.unwrap(wrappedObject);
        this.content.getClass();
    }

    @Override
    public final void trackView(WrappedObject wrappedObject) {
        View view = (View) AdSdkContext.unwrap(wrappedObject);
        NativeContentAdData nativeContentAdData = this.content;
        nativeContentAdData.getClass();
        // A view that already has a non-null entry in ViewTracker.trackedViews makes this call
        // throw ClassCastException. Any other view returns without a change.
        if (ViewTracker.trackedViews.get(view) != null) {
            throw new ClassCastException();
        }
    }

    @Override
    public final void trackViews(WrappedObject wrappedObject, WrappedObject wrappedObject2, WrappedObject wrappedObject3) {
        // The first extra argument and the second must each unwrap to a HashMap, and the first
        // argument to a View, or the casts throw.
        HashMap map = (HashMap) AdSdkContext.unwrap(wrappedObject2);
        HashMap map2 = (HashMap) AdSdkContext.unwrap(wrappedObject3);
        View view = (View) AdSdkContext.unwrap(wrappedObject);
        this.content.getClass();
    }

    @Override
    public final void untrackView(WrappedObject wrappedObject) {
        View view = (View) AdSdkContext.unwrap(wrappedObject);
        NativeContentAdData nativeContentAdData = this.content;
        nativeContentAdData.getClass();
    }

    @Override
    public final WrappedObject getAdChoicesView() {
        this.content.getClass();
        return null;
    }

    @Override
    public final WrappedObject getMediaView() {
        return null;
    }
}
