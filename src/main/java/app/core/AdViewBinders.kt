package app.core

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.msdk.adapter.gdt.base.config.MediationViewBinder
import com.bytedance.msdk.adapter.gdt.base.proto.AdnAdapterBaseFunction
import java.util.function.Function

/** Builds the view binder of a self-rendered ad from the values the mediation layer sent. */
object MediationBinders {
    // Keys of the view ids among the bridge's values.
    const val KEY_LAYOUT_ID = 1
    const val KEY_TITLE_ID = 2
    const val KEY_DESCRIPTION_ID = 3
    const val KEY_ICON_ID = 4
    const val KEY_MAIN_IMAGE_ID = 5
    const val KEY_CALL_TO_ACTION_ID = 6

    /** A missing or non-numeric id is 0, no view. */
    @JvmStatic
    fun createBinder(values: Function<Int, Any?>): MediationViewBinder {
        fun id(key: Int): Int = (values.apply(key) as? Number)?.toInt() ?: 0
        return MediationViewBinder(
            id(KEY_LAYOUT_ID), id(KEY_TITLE_ID), id(KEY_DESCRIPTION_ID),
            id(KEY_ICON_ID), id(KEY_MAIN_IMAGE_ID), id(KEY_CALL_TO_ACTION_ID),
        )
    }
}

/** An adapter whose loaded ad is bound into the app's views: [container] holds it, the listed views click and show it. */
interface AdBinder : AdnAdapterBaseFunction {
    fun bindAd(
        activity: Activity,
        container: ViewGroup,
        slots: List<*>?,
        clickViews: List<*>?,
        creativeViews: List<*>?,
        binder: MediationViewBinder,
    )
}

/** The native, feed and banner adapters' binding. */
interface NativeAdBinder : AdBinder

interface FeedAdBinder : AdBinder

interface BannerAdBinder : AdBinder
