/*
 * Cache key for an audit record, hashed from its kind and id.
 */
package app.core

data class AuditKey(val value: AuditRecord) : CacheKey2 { override val key: String = HashMixer.mix("audit:", value.kind, ":", value.id)
    override fun toString(): String = "Audit(value=$value)" }
