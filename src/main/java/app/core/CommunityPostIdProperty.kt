/*
 * Wraps CommunityPost.id as a property reference whose get casts its receiver, throwing
 * ClassCastException for any other type.
 */
package app.core

import kotlin.jvm.internal.PropertyReference1Impl

internal object CommunityPostIdProperty : PropertyReference1Impl(CommunityPost::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as CommunityPost).id
}
