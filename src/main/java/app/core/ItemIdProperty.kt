/*
 * Exposes the id getter as a reflective property reference that casts its receiver first.
 */
package app.core

import kotlin.jvm.internal.PropertyReference1Impl

object ItemIdProperty : PropertyReference1Impl(AppsFlyerContextResource::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(e: Any?): Any? {
        return (e as AppsFlyerContextResource).id
    }
}
