package app.core

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.IInterface
import android.os.Parcel
import android.view.View
import java.util.WeakHashMap

/** An image of a native ad as the network delivered it: address, drawable, scale and size in pixels. */
class ImageData(
    @JvmField val uri: Uri?,
    @JvmField val drawable: Drawable?,
    @JvmField val scale: Double,
    @JvmField val width: Int,
    @JvmField val height: Int,
)

/** A native ad's image handed to the ad service, answering its getters over the binder. */
class NativeImage(val uri: Uri?, val drawable: Drawable?, val scale: Double, val width: Int, val height: Int) :
    RemoteStub("com.google.android.gms.ads.internal.formats.client.INativeAdImage", 1), AdImage {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        reply.writeNoException()
        when (code) {
            1 -> reply.writeStrongBinder(AdSdkContext(drawable).asBinder())
            2 -> if (uri == null) reply.writeInt(0) else { reply.writeInt(1); uri.writeToParcel(reply, 0) }
            3 -> reply.writeDouble(scale)
            4 -> reply.writeInt(width)
            5 -> reply.writeInt(height)
            else -> return false
        }
        return true
    }
}

/** The ad service's controller of a native ad's video. */
interface VideoController : IInterface

/** The ad service's media content of a native ad. */
interface MediaContent : IInterface

/** Holds a native ad's video controller, when the ad has a video. */
class VideoHolder(val videoController: VideoController?)

/** An app install ad as the network delivered it. */
class AppInstallAdData(
    @JvmField val headline: String?,
    @JvmField val body: String?,
    @JvmField val images: ArrayList<ImageData>?,
    @JvmField val icon: ImageData?,
    @JvmField val price: String?,
    @JvmField val store: String?,
    @JvmField val starRating: Double,
    @JvmField val advertiser: String?,
    @JvmField val extras: Bundle,
    @JvmField val overrideClickHandling: Boolean,
    @JvmField val overrideImpressionRecording: Boolean,
    @JvmField val videoHolder: VideoHolder?,
)

/** A content ad as the network delivered it. */
class NativeContentAdData(
    @JvmField val headline: String?,
    @JvmField val body: String?,
    @JvmField val images: ArrayList<ImageData>?,
    @JvmField val logo: ImageData?,
    @JvmField val callToAction: String?,
    @JvmField val advertiser: String?,
    @JvmField val extras: Bundle,
    @JvmField val overrideClickHandling: Boolean,
    @JvmField val overrideImpressionRecording: Boolean,
    @JvmField val video: VideoHolder?,
)

/** The views that ads track; a tracked view is refused a second tracking. */
class ViewTracker {
    companion object {
        @JvmField val trackedViews: MutableMap<View, Any> = WeakHashMap()
    }
}

/** The ad service's view of a mediated app install ad (INativeAppInstallAdMapper). */
interface NativeAppInstallAdMapper : IInterface {
    fun getHeadline(): String?
    fun getImages(): List<*>?
    fun getBody(): String?
    fun getIcon(): AdImage?
    fun getPrice(): String?
    fun getStarRating(): Double
    fun getStore(): String?
    fun getAdvertiser(): String?
    fun getExtras(): Bundle?
    fun getOverrideClickHandling(): Boolean
    fun getOverrideImpressionRecording(): Boolean
    fun getVideoController(): VideoController?
    fun getMediaContent(): MediaContent?
    fun getAdChoicesContent(): WrappedObject?
    fun getAdChoicesView(): WrappedObject?
    fun getMediaView(): WrappedObject?
    fun recordImpression()
    fun validateView(view: WrappedObject?)
    fun trackView(view: WrappedObject?)
    fun trackViews(view: WrappedObject?, clickableAssets: WrappedObject?, nonClickableAssets: WrappedObject?)
    fun untrackView(view: WrappedObject?)
}

/** The ad service's view of a mediated content ad (INativeContentAdMapper). */
interface NativeContentAdMapper : IInterface {
    fun getHeadline(): String?
    fun getImages(): List<*>?
    fun getBody(): String?
    fun getLogo(): AdImage?
    fun getCallToAction(): String?
    fun getAdvertiser(): String?
    fun getIcon(): WrappedObject?
    fun getExtras(): Bundle?
    fun getOverrideClickHandling(): Boolean
    fun getOverrideImpressionRecording(): Boolean
    fun getVideoController(): VideoController?
    fun getMediaContent(): MediaContent?
    fun getAdChoicesView(): WrappedObject?
    fun getMediaView(): WrappedObject?
    fun recordImpression()
    fun setClickListener(view: WrappedObject?)
    fun trackView(view: WrappedObject?)
    fun trackViews(view: WrappedObject?, clickableAssets: WrappedObject?, nonClickableAssets: WrappedObject?)
    fun untrackView(view: WrappedObject?)
}
