package app.core

import android.os.IInterface
import android.os.RemoteException

/** The ad service's remote ad click callback. */
interface AdClickListener : IInterface {
    fun onAdClicked()
}

/** The app-side listener a click reaches. */
interface AdListener2 {
    fun onAdClicked()
}

/** The ad service's remote load error callback. */
interface AdEventCallback : IInterface {
    fun onAdError(message: String?)
}

/** Holds the listener a remote callback reports to. */
class AdCallbackHolder(@JvmField var listener: Any?)

/** Hears an ad load's outcome. */
interface AdStateListener {
    fun onAdLoaded()

    fun onAdFailed(code: Int)
}

/** The ad service's remote video lifecycle callbacks (codes 1..5 of its binder). */
interface VideoLifecycleCallbacks : IInterface {
    @Throws(RemoteException::class) fun onVideoStart()

    @Throws(RemoteException::class) fun onVideoPlay()

    @Throws(RemoteException::class) fun onVideoPause()

    @Throws(RemoteException::class) fun onVideoEnd()

    @Throws(RemoteException::class) fun onVideoMute(muted: Boolean)
}

/** The app-side listener of an ad video's lifecycle. */
interface VideoEventListener {
    fun onVideoStart()

    fun onVideoPlay()

    fun onVideoPause()

    fun onVideoEnd()

    fun onVideoMute(muted: Boolean)
}

/** An ad video's play state as last reported, with the callbacks told of its changes. */
class VideoStateHolder(@JvmField val controller: Controller) {
    /** Ends the playback the holder follows. */
    fun interface Controller {
        fun finish()
    }

    @JvmField val lock = Any()
    @JvmField var hasStarted = false
    @JvmField var callbacks: VideoLifecycleCallbacks? = null
}

/** A native ad's image, media content and video controller as the ad service hands them over. */
interface AdImage : IInterface

interface AdMediaContent : IInterface

interface AdVideoController : IInterface

/** Provides one value, afresh on each call. */
interface ValueSupplier {
    fun get(): Any?
}

/** What every ad has, and what an ad that loads has; an ad set joins both. */
interface AdBase

interface AdLoadable
