/*
 * Gives AdLoadTask three ways to obtain an interstitial ad object for one request: load it through
 * a remote ad service stub, return an empty InterstitialAd after showing the no-ads fallback, or
 * build it locally through the factory's interstitial factory. All three reuse the context,
 * request, ad unit id and listener captured by the constructor.
 */
package app.core;

import android.content.Context;
import android.os.RemoteException;

public final class InterstitialLoader extends AdLoadTask {
    public final IdentityTitleRepository factory;
    public final Context context;
    public final AdRequest2 request;
    public final String adUnitId;
    public final AdListener listener;

    public InterstitialLoader(IdentityTitleRepository factory, Context context, AdRequest2 request, String adUnitId, AdListener listener) {
        this.factory = factory;
        this.context = context;
        this.request = request;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    @Override
    public final Object loadAd(AdServiceStub adServiceStub) throws RemoteException {
        // The raw Context is wrapped in AdSdkContext before it goes to the stub, and a
        // RemoteException from the stub call propagates to the caller.
        AdSdkContext aGIInitContext = new AdSdkContext(this.context);
        AdListener aGIInitListener = this.listener;
        return adServiceStub.createInterstitialAdManager(aGIInitContext, this.request, this.adUnitId, aGIInitListener, 15000000);
    }

    @Override
    public final Object createPlaceholder() {
        IdentityTitleRepository.showNoAdsFallback(this.context, "interstitial");
        return new InterstitialAd();
    }

    @Override
    public final Object createFallback() {
        // The cast fails with ClassCastException if interstitialFactory does not hold an
        // InterstitialAdFactory.
        InterstitialAdFactory adFactory = (InterstitialAdFactory) this.factory.interstitialFactory;
        Context context = this.context;
        AdRequest2 aGIInitConf = this.request;
        String str = this.adUnitId;
        AdListener aGIInitListener = this.listener;
        return adFactory.createAd(context, aGIInitConf, str, aGIInitListener, 2);
    }
}
