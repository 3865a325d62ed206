/*
 * Gathers one-line wrappers around Android view, input-gesture and java.nio types: nullable casts,
 * type checks, Class lookups, reads of single inset edges and one layout-param write. Callers
 * reach these types through plain methods on a shared object. No method keeps state, so calls can
 * come in any order. The object also serves as a PayloadListener whose handler ignores every
 * payload.
 */
package app.core

import android.graphics.Insets
import android.view.ContentInfo
import android.view.WindowManager
import android.view.contentcapture.ContentCaptureSession
import android.view.inputmethod.DeleteGesture
import android.view.inputmethod.DeleteRangeGesture
import android.view.inputmethod.JoinOrSplitGesture
import android.view.inputmethod.RemoveSpaceGesture
import android.view.inputmethod.SelectGesture
import android.view.inputmethod.SelectRangeGesture
import java.nio.file.FileVisitResult
import java.nio.file.LinkOption
import java.nio.file.Path

object ApiCompatHelper : PayloadListener {
    /**
     * A nullable cast: null passes through as null, but a non-null value of another type throws
     * ClassCastException instead of returning null.
     */
    fun asJoinOrSplitGesture(o: Any?): JoinOrSplitGesture? = o as JoinOrSplitGesture?
    fun asRemoveSpaceGesture(o: Any?): RemoveSpaceGesture? = o as RemoveSpaceGesture?
    fun asSelectGesture(o: Any?): SelectGesture? = o as SelectGesture?
    fun selectGestureClass(): Class<*> = SelectGesture::class.java
    fun asFileVisitResult(o: Any?): FileVisitResult? = o as FileVisitResult?
    fun noFollowLinksOption(): LinkOption = LinkOption.NOFOLLOW_LINKS
    fun asPath(o: Any?): Path? = o as Path?
    fun setLayoutInDisplayCutoutMode(params: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
        // Mutates the caller's params object in place and returns nothing.
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }
    /**
     * Unlike the as-helpers, an is-check never throws: it returns false both for null and for any
     * other type.
     */
    fun isSelectGesture(o: Any?) = o is SelectGesture
    /**
     * Reads one edge of the Insets value in pixels; the sibling helpers read the other three
     * edges.
     */
    fun topInset(insets: Insets) = insets.top
    fun deleteRangeGestureClass(): Class<*> = DeleteRangeGesture::class.java
    fun isRemoveSpaceGesture(o: Any?) = o is RemoveSpaceGesture
    fun rightInset(insets: Insets) = insets.right
    fun deleteGestureClass(): Class<*> = DeleteGesture::class.java
    fun isJoinOrSplitGesture(o: Any?) = o is JoinOrSplitGesture
    fun bottomInset(insets: Insets) = insets.bottom
    fun selectRangeGestureClass(): Class<*> = SelectRangeGesture::class.java
    fun isDeleteGesture(o: Any?) = o is DeleteGesture
    fun asContentInfo(o: Any?): ContentInfo? = o as ContentInfo?
    fun asContentCaptureSession(o: Any?): ContentCaptureSession? = o as ContentCaptureSession?
    fun leftInset(insets: Insets) = insets.left

    /** 空实现：不做任何处理 */
    override fun onPayload(it: Payload) {
    }
}
