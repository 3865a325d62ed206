/*
 * Stores the string form of any Serializable together with a plain flag, and exposes both through
 * BO's overrides b and c.
 */
package app.core

import java.io.Serializable
import app.core.BO

class TextBody(body: Serializable, plain: Boolean) :
    BO() {
    val body: String
    val plain: Boolean

    init {
        // The Serializable is converted once here, so later reads, equality and hashing all work
        // on this string.
        this.body = body.toString()
        this.plain = plain
    }

    override fun b(): String {
        return body
    }

    override fun c(): Boolean {
        return plain
    }

    override fun equals(`object`: Any?): Boolean {
        if (this === `object`) {
            return true
        }
        // Exact class comparison means a subclass instance never equals a TextBody, even with the
        // same fields.
        if (`object` == null || TextBody::class.java != `object`.javaClass) {
            return false
        }

        val that = `object` as TextBody

        return plain == that.plain && body == that.body
    }

    override fun hashCode(): Int {
        var result = plain.hashCode()
        result = 31 * result + body.hashCode()
        return result
    }

    override fun toString(): String {
        // Only plain bodies go through StringQuoting when printed; the rest come back unchanged.
        if (plain) {
            val sb = StringBuilder()
            StringQuoting.appendEscaped(sb, body)
            return sb.toString()
        }
        return body
    }
}
