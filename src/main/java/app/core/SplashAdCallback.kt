/*
 * Turns the ad SDK's splash load and render callbacks into calls on SplashAdSession and its
 * handler. Each callback first checks the ad against the session's current request and releases
 * stale ads. It then reports a success event, or a failure with a negative error code. A
 * successful load marks the session shown under session.lock, binds session.splashListener, and
 * shows the ad in the container on the main thread.
 */
package app.core

import android.os.Looper
import android.view.View
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative

/** 穿山甲开屏广告回调转换器，只把 SDK 事件归一化后交给 [SplashAdSession]。 */
class SplashAdCallback(
    val session: SplashAdSession,
    val container: SplashAdAbi.Container
) : TTAdNative.CSJSplashAdListener {
    override fun onSplashLoadFail(error: CSJAdError?) {
        if (!session.isCurrentAd(null)) return
        // When the SDK passes no error object, -48004 is reported as the code.
        val code = error?.code ?: -48004
        session.logger("event=load_error code=$code")
        session.handler?.notifyLoadFailed(code, error?.msg)
    }

    override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
        // An ad that no longer belongs to the session is released and not reported.
        if (!session.isCurrentAd(ad)) {
            session.releaseStaleAd(ad)
            return
        }
        if (ad == null) {
            session.handler?.notifyLoadFailed(-48003)
            return
        }
        session.handler?.reportEvent(
            allowedStates = setOf(SplashAdAbi.State.LOADING),
            eventName = "load_success",
            event = SplashAdAbi.Event.LoadSuccess
        )
        runCatching {
            // Only the first show attempt on an unfinished session sets isShown, so the view is
            // bound at most once. Any later call throws, and the throw is reported below as render
            // failure -48002.
            val shouldBind = synchronized(session.lock) {
                if (session.isFinished || session.isShown) false else {
                    session.isShown = true
                    true
                }
            }
            if (!shouldBind) error("showSplashView只能调用一次")
            ad.setSplashAdListener(session.splashListener)
            // This check runs after the listener is bound, so calling off the main thread still
            // binds it before failing with -48002.
            check(Looper.myLooper() == Looper.getMainLooper()) { "开屏容器只能在主线程显示" }
            container.view.visibility = View.VISIBLE
            container.view.bringToFront()
            session.handler?.reportEvent(
                allowedStates = setOf(
                    SplashAdAbi.State.LOADING,
                    SplashAdAbi.State.LOADED
                ),
                eventName = "show_splash_view"
            )
            ad.showSplashView(container.view)
        }.onFailure { throwable ->
            session.logger("event=show_view_exception type=${throwable::class.java.simpleName}")
            session.handler?.notifyRenderFailed(
                errorCode = -48002,
                errorMsg = throwable.message
            )
        }
    }

    override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
        // Render callbacks use the render-specific currency check, not isCurrentAd.
        if (!session.isCurrentRenderAd(ad)) {
            session.releaseStaleAd(ad)
            return
        }
        val code = error?.code ?: -48004
        session.logger("event=render_error code=$code")
        session.handler?.notifyRenderFailed(code, error?.msg)
    }

    override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
        if (!session.isCurrentRenderAd(ad)) {
            session.releaseStaleAd(ad)
            return
        }
        if (ad == null) {
            session.handler?.notifyRenderFailed(-48003)
            return
        }
        // If binding fails, the failure is reported as -48005 and no render_success event is sent.
        runCatching { ad.setSplashAdListener(session.splashListener) }
            .onSuccess {
                session.handler?.reportEvent(
                    allowedStates = splashActiveStates() + SplashAdAbi.State.DISPLAYING,
                    eventName = "render_success",
                    event = SplashAdAbi.Event.RenderSuccess
                )
            }.onFailure { throwable ->
                session.logger("event=render_bind_exception type=${throwable::class.java.simpleName}")
                session.handler?.notifyRenderFailed(
                    errorCode = -48005,
                    errorMsg = throwable.message
                )
            }
    }
}
