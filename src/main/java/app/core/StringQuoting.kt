package app.core

/** A JSON primitive's text: [b] its content, [c] whether it is a string (printed quoted). */
abstract class BO {
    abstract fun b(): String

    abstract fun c(): Boolean
}

/** JSON string literals. */
object StringQuoting {
    /** Appends [value] quoted, with quotes, backslashes and control characters escaped as JSON requires. */
    fun appendEscaped(sb: StringBuilder, value: String) {
        sb.append('"')
        for (ch in value) {
            when (ch) {
                '"' -> sb.append("\\\"")
                '\\' -> sb.append("\\\\")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                '\b' -> sb.append("\\b")
                '\u000C' -> sb.append("\\f")
                else -> if (ch < ' ') sb.append("\\u").append(ch.code.toString(16).padStart(4, '0')) else sb.append(ch)
            }
        }
        sb.append('"')
    }
}
