/*
 * Turns each settings or consent callback into a handler wrapping its result, and sends it through
 * the inherited dispatch over the constructor's listener set.
 */
package app.core;

import java.util.Set;

public final class EventDispatcher2 extends SetUnionProvider implements EventListener2 {

    public EventDispatcher2(Set listeners) {
        super(listeners);
    }

    @Override
    public void onSettings(SettingsResult result) {
        dispatch(new AdEventHandler2(result, 23));
    }

    @Override
    public void onConsent(ConsentResult result) {
        dispatch(new AdEventHandler(result, 25));
    }
}
