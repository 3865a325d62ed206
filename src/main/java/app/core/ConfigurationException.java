/*
 * Checked exception built from either a message or an underlying cause.
 */
package app.core;

public final class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(Throwable cause) {
        super(cause);
    }
}
