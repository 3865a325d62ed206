/*
 * Value type pairing a quote id with its text; equality needs both fields equal.
 */
package app.core

class MessageQuote(val id: String, val text: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageQuote) return false
        if (id != other.id) return false
        if (text != other.text) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the id hash and then the text hash with the usual 31 multiplier, so equal
        // quotes always hash alike.
        var result = id.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "MessageQuote(id=$id, text=$text)"
    }
}
