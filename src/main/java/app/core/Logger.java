/*
 * Logging contract with tagged debug, info and error levels plus an untagged message.
 */
package app.core;

public interface Logger {
    void logDebug(LogTag tag, String message);

    void logError(LogTag tag, String message, Throwable throwable);

    void logInfo(LogTag tag, String message);

    void logMessage(String message);
}
