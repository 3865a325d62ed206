/*
 * Runs as the Callable given to the batch transform. It waits on two futures for a Bundle and a
 * String, then combines them with the app data it holds into a ResponseData. Seven values are
 * captured at construction; only the two futures and the enabled flag of the options are read when
 * call() runs.
 */
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public final class ResponseTask implements Callable {
    public final BufferedSource2 bundleFuture;
    public final AppConfig2 appConfig;
    public final ApplicationInfo appInfo;
    public final String packageName;
    public final List entries;
    public final PackageInfo packageInfo;
    public final BufferedSource2 stringFuture;
    public final AdRequestOptions options;
    public final String locale;

    public ResponseTask(BufferedSource2 bufferedSource2, AppConfig2 appConfig2, ApplicationInfo applicationInfo, String str, List list, PackageInfo packageInfo, BufferedSource2 bufferedSource22, AdRequestOptions adRequestOptions, String str2) {
        this.bundleFuture = bufferedSource2;
        this.appConfig = appConfig2;
        this.appInfo = applicationInfo;
        this.packageName = str;
        this.entries = list;
        this.packageInfo = packageInfo;
        this.stringFuture = bufferedSource22;
        this.options = adRequestOptions;
        this.locale = str2;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws InterruptedException, ExecutionException {
        // Both get() calls may block. InterruptedException or ExecutionException from either
        // leaves call() without building a ResponseData.
        Bundle bundle = (Bundle) this.bundleFuture.get();
        String string = (String) this.stringFuture.get();
        AdRequestOptions adRequestOptions = this.options;
        // update() runs before the flag is read, so the value taken reflects any change it makes;
        // the read itself holds the options lock.
        adRequestOptions.update();
        boolean enabled;
        synchronized (adRequestOptions.lock) {
            enabled = adRequestOptions.enabled;
        }
        // Argument order differs from field order: the string from stringFuture comes after
        // packageInfo, and enabled comes before locale.
        return new ResponseData(bundle, this.appConfig, this.appInfo, this.packageName, this.entries, this.packageInfo, string, enabled, this.locale);
    }
}
