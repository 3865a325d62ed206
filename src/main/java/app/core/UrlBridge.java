/*
 * Exposes notify to page JavaScript, parses each URL string into a Uri and hands it to the
 * navigator.
 */
package app.core;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import javax.annotation.Nullable;

public final class UrlBridge {
    public final UrlNavigator navigator;

    public UrlBridge(UrlNavigator navigator) {
        this.navigator = navigator;
    }

    @JavascriptInterface
    public final void notify(@Nullable String url) {
        // A null url from script is ignored, and the navigator is not called.
        if (url != null) {
            Uri parse = Uri.parse(url);
            this.navigator.handleUri(parse);
        }
    }
}
