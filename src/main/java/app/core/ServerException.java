/*
 * Exception carrying an integer error code; codeOf pulls that code from a ServerException or
 * StatusException and yields 0 for null or anything else.
 */
package app.core;

public class ServerException extends Exception {
    public final int code;

    public ServerException(int code) {
        this.code = code;
    }

    public ServerException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * Parse failures get code 0, the same value codeOf returns for unrecognised exceptions.
     */
    public ServerException(Exception cause) {
        super("unable to parse ServerResponse", cause);
        this.code = 0;
    }

    public static int codeOf(Throwable exception) {
        if (exception instanceof ServerException) {
            return ((ServerException) exception).code;
        }
        if (exception instanceof StatusException) {
            return ((StatusException) exception).code;
        }
        return 0;
    }
}
