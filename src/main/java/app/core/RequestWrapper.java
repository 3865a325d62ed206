/*
 * Defines a final AbstractCallWrapper that only forwards its CallContext to the superclass
 * constructor.
 */
package app.core;

public final class RequestWrapper extends AbstractCallWrapper {
    public RequestWrapper(CallContext context) {
        super(context);
    }
}
