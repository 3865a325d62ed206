/*
 * Adapts one stored target object to many callback interfaces at once. Each override casts target
 * to the type that handler expects and forwards its arguments to a helper or a method on it. Only
 * overrides that match the real type of target can be used; any other one throws
 * ClassCastException at its cast. The kind value is read only by onAddExtra, where it picks the
 * branch.
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View

import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.lifecycle.viewmodel.compose.v12_m_9faee56b6c268e
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.work.impl.WorkDatabase

import com.sybevel.compose.data.download.ChapterDownloadWorker
import com.czhj.volley.VolleyError

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

import okhttp3.Call
import okhttp3.EventListener

class WorkerCallback(
    val target: Any,
    // Selects which handler onAddExtra forwards to.
    val kind: Int,
) : StringListener, InputConnectionCompat.OnCommitContentListener, ReadOnlyProperty<Any?, Any?>,
    EventListener.Factory, SupportSQLiteOpenHelper.Factory, com.sigmob.sdk.base.common.ae.a_2,
    com.sigmob.sdk.nativead.q.e, com.sigmob.sdk.mraid.v.a_2, com.sigmob.sdk.base.views.gif.e.c,
    com.sigmob.sdk.base.views.ae.a_2, com.sigmob.sdk.base.common.ac, com.sigmob.sdk.mraid.h.b,
    com.sigmob.sdk.mraid.h.e {

    /**
     * Requires target to be a Context, and configuration is handed on unchanged.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
        WorkDatabase.Companion.v12_m_001d735bd1dfce(target as Context, configuration)

    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? =
        v12_m_9faee56b6c268e(target, thisRef, property)

    override fun onAdClick(flag: Boolean, ad: com.sigmob.sdk.base.a_2?) =
        com.sigmob.sdk.newInterstitial.i.r(target as com.sigmob.sdk.newInterstitial.i, flag, ad)

    /**
     * Casts to generic Map, HashMap and List cannot check element types at runtime, which is why
     * the warning is suppressed. A wrong element type fails later, not at the cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onAddExtra(extra: Any?) =
        when (kind) {
            // Kinds 5, 6, 8 and 13 each cast target to a different type. Any other kind, including
            // 0 or a negative value, falls to the else branch, which needs target to be a List.
            5 -> com.sigmob.sdk.base.common.ae.v12_m_feb93d9681ecff(target as VolleyError, extra)
            6 -> com.sigmob.sdk.base.common.ae.b(target as com.sigmob.sdk.base.common.ae.a_2, extra)
            // Unlike the other branches, this helper takes extra before target.
            8 -> com.sigmob.sdk.manager.b.v12_m_83f973e9773648(extra, target as Map<Any?, Any?>)
            13 -> com.sigmob.sdk.base.common.l.v12_m_001d735bd1dfce(target as HashMap<Any?, Any?>, extra)
            else -> com.sigmob.sdk.nativead.y.v12_m_feb93d9681ecff(target as List<Any?>, extra)
        }

    override fun onApkDownloadProcess() =
        (target as com.sigmob.sdk.base.views.g).a()

    override fun onCommitContent(info: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean =
        InputConnectionCompat.v12_m_001d735bd1dfce(target as View, info, flags, opts)

    override fun onFrameAvailable(bitmap: Bitmap?): Bitmap? =
        com.sigmob.sdk.splash.c.v12_m_feb93d9681ecff(target as com.sigmob.sdk.splash.c, bitmap)

    override fun onItemClick(position: Int, text: String?) =
        com.sigmob.sdk.nativead.b.v12_m_83f973e9773648(target as com.sigmob.sdk.nativead.b, position, text)

    override fun onReady(view: com.sigmob.sdk.mraid.v?, payload: com.sigmob.sdk.base.common.u?) =
        com.sigmob.sdk.base.views.z.v12_m_001d735bd1dfce(target as com.sigmob.sdk.base.views.z, view, payload)

    override fun onVisibilityChanged(visible: Boolean) =
        com.sigmob.sdk.mraid.c.v12_m_001d735bd1dfce(target as com.sigmob.sdk.mraid.c, visible)

    override fun useCustomCloseChanged(useCustomClose: Boolean) =
        com.sigmob.sdk.nativead.z.v12_m_83f973e9773648(target as com.sigmob.sdk.nativead.z, useCustomClose)

    /**
     * The delivered string is ignored. Each call only signals progress through the worker's
     * progressListener.
     */
    override fun onValue(value: String) {
        val worker = target as ChapterDownloadWorker
        worker.progressListener.onProgress()
    }

    /**
     * Returns target itself for every call, so all calls share one EventListener instance and the
     * call argument is unused.
     */
    override fun create(call: Call): EventListener =
        target as EventListener
}
