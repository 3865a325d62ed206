/*
 * Signals a reset stream, carrying its error code into the message.
 */
package app.core

import java.io.IOException

public class StreamResetException(public val errorCode: ErrorCode) :
    IOException("stream was reset: $errorCode")
