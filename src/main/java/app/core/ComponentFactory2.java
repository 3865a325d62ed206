/*
 * Builds one of four ad-related objects on demand, chosen by the variant that the constructor used
 * sets. Each constructor stores its nine arguments into the nine provider fields in its own order,
 * so the same field feeds different values in different variants. get() copies all nine fields
 * into locals. The switch on variant then pulls values from the slots that branch needs and passes
 * them to a constructor or builder. Every call reads the providers again, and nothing is cached in
 * this class.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public final class ComponentFactory2 implements ValueSupplier {
    /**
     * Selects the branch taken in get(). Each constructor fixes it at 0, 1, 2 or 3, and it is
     * final, so it never changes.
     */
    public final int variant;
    /**
     * Generic slots: what each one holds depends on variant, so read the constructor together with
     * the matching case in get().
     */
    public final Provider first;
    public final Provider second;
    public final Provider third;
    public final Provider fourth;
    public final Provider fifth;
    public final Provider sixth;
    public final Provider seventh;
    public final Provider eighth;
    public final Provider ninth;

    /**
     * Variant 0 builds an AdLoader. The three holders go to sixth, seventh and eighth and are read
     * through their component fields. adProviderFactory goes to ninth, whose source field feeds
     * buildRequestConfig.
     */
    public ComponentFactory2(ComponentHolder componentHolder, ComponentHolder componentHolder2, ComponentHolder componentHolder3, Provider provider, Provider provider2, Provider provider3, AdProviderFactory adProviderFactory, AdContextProvider adContextProvider, AdExecutorProvider adExecutorProvider) {
        this.variant = 0;
        this.sixth = componentHolder;
        this.seventh = componentHolder2;
        this.eighth = componentHolder3;
        this.first = provider;
        this.second = provider2;
        this.third = provider3;
        this.ninth = adProviderFactory;
        this.fourth = adContextProvider;
        this.fifth = adExecutorProvider;
    }

    /**
     * Variant 1 builds an AdRequestTask. Arguments do not land in parameter order: providerRef in
     * sixth supplies the AdSize, adContextProvider in third supplies the AppConfig2, and
     * adExecutorProvider in seventh supplies the RequestConfig.
     */
    public ComponentFactory2(Provider provider, Provider provider2, ProviderRef providerRef, AdContextProvider adContextProvider, AdTimingProvider adTimingProvider, Provider provider3, AdExecutorProvider adExecutorProvider, Provider provider4, Provider provider5) {
        this.variant = 1;
        this.first = provider;
        this.second = provider2;
        this.sixth = providerRef;
        this.third = adContextProvider;
        this.fourth = adTimingProvider;
        this.fifth = provider3;
        this.seventh = adExecutorProvider;
        this.eighth = provider4;
        this.ninth = provider5;
    }

    /**
     * Variant 2 builds the response flow. providerRef feeds the ApplicationInfo, stringProvider
     * feeds the String passed as packageName, provider4 feeds the PackageInfo, provider5 feeds the
     * second source and providerRef2 feeds the AdRequestOptions.
     */
    public ComponentFactory2(Provider provider, Provider provider2, Provider provider3, ProviderRef providerRef, StringProvider stringProvider, Provider provider4, Provider provider5, ProviderRef providerRef2, Provider provider6) {
        this.variant = 2;
        this.first = provider;
        this.second = provider2;
        this.third = provider3;
        this.sixth = providerRef;
        this.seventh = stringProvider;
        this.fourth = provider4;
        this.fifth = provider5;
        this.eighth = providerRef2;
        this.ninth = provider6;
    }

    /**
     * Variant 3 maps its arguments one to one onto first through ninth, and get() reads them in
     * that order for the NativeAdData.
     */
    public ComponentFactory2(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6, Provider provider7, Provider provider8, Provider provider9) {
        this.variant = 3;
        this.first = provider;
        this.second = provider2;
        this.third = provider3;
        this.fourth = provider4;
        this.fifth = provider5;
        this.sixth = provider6;
        this.seventh = provider7;
        this.eighth = provider8;
        this.ninth = provider9;
    }

    @Override // app.core.ValueSupplier
    public final Object get() {
        // The locals run in reverse: provider is ninth and provider9 is first, provider4 is sixth,
        // and so on.
        int i = this.variant;
        Provider provider = this.ninth;
        Provider provider2 = this.eighth;
        Provider provider3 = this.seventh;
        Provider provider4 = this.sixth;
        Provider provider5 = this.fifth;
        Provider provider6 = this.fourth;
        Provider provider7 = this.third;
        Provider provider8 = this.second;
        Provider provider9 = this.first;
        switch (i) {
            case 0:
                // The holders are not called through get(); their component fields are read
                // directly and cast.
                AdRequestSource adRequestSource = (AdRequestSource) ((ComponentHolder) provider4).component.requestSource;
                NativeContentAdMapper nativeContentAdMapper = (NativeContentAdMapper) ((ComponentHolder) provider3).component.contentAdMapper;
                UnifiedNativeAdMapper unifiedNativeAdMapper = (UnifiedNativeAdMapper) ((ComponentHolder) provider2).component.unifiedAdMapper;
                AdConfig2 adConfig2 = (AdConfig2) provider9.get();
                AdContext adContext = (AdContext) provider8.get();
                Context context = (Context) provider7.get();
                // No value is requested from the ninth slot here; only its source field reaches
                // the static buildRequestConfig.
                AdProviderFactory adProviderFactory = (AdProviderFactory) provider;
                AdRequestConfig adRequestConfig = AdProviderFactory.buildRequestConfig(adProviderFactory.source);
                AppConfig2 appConfig2 = (AppConfig2) provider6.get();
                RequestConfig requestConfig = (RequestConfig) provider5.get();
                return new AdLoader(adRequestSource, nativeContentAdMapper, unifiedNativeAdMapper, adConfig2, adContext, context, adRequestConfig, appConfig2, requestConfig);
            case 1:
                Context context2 = (Context) provider9.get();
                AdLoaderOptions adLoaderOptions = (AdLoaderOptions) provider8.get();
                AdSize adSize = (AdSize) ((ProviderRef) provider4).get();
                AppConfig2 appConfig22 = (AppConfig2) provider7.get();
                AdEventListener2 adEventListener2 = (AdEventListener2) provider6.get();
                AdStateTracker adStateTracker = (AdStateTracker) provider5.get();
                // The SignalBuilder comes from a static factory, not from any slot.
                SignalBuilder signalBuilder = AdClockFactory.create();
                // The seventh slot is called through the AdExecutorProvider type, and its result
                // is used as the RequestConfig.
                RequestConfig requestConfig2 = (RequestConfig) ((AdExecutorProvider) provider3).get();
                AdExecutorConfig adExecutorConfig = (AdExecutorConfig) provider2.get();
                ScheduledExecutorService scheduledExecutorService = (ScheduledExecutorService) provider.get();
                return new AdRequestTask(context2, adLoaderOptions, adSize, appConfig22, adEventListener2, adStateTracker, signalBuilder, requestConfig2, adExecutorConfig, scheduledExecutorService);
            case 2:
                AdRequestHolder adRequestHolder = (AdRequestHolder) provider9.get();
                BufferedSource2 bufferedSource2 = (BufferedSource2) provider8.get();
                AppConfig2 appConfig23 = (AppConfig2) provider7.get();
                ApplicationInfo applicationInfo = (ApplicationInfo) ((ProviderRef) provider4).get();
                String str = (String) ((StringProvider) provider3).get();
                FlagKey flagKey = FlagKeys.DEFAULT;
                // Reads the shared FlagHub flags through snapshot() when get() runs; that list
                // becomes the entries of the ResponseTask.
                ArrayList listSnapshot = FlagHub.instance.flags.snapshot();
                PackageInfo packageInfo = (PackageInfo) provider6.get();
                BufferedSource2 bufferedSource22 = (BufferedSource2) provider5.get();
                AdRequestOptions adRequestOptions = (AdRequestOptions) ((ProviderRef) provider2).get();
                String strC = (String) provider.get();
                // The values from second and fifth form the batch. The ResponseTask below is given
                // the same two sources and calls get() on them.
                BufferedSource2[] sources = {bufferedSource2, bufferedSource22};
                // getClass() throws NullPointerException when the holder is null, before any batch
                // or task is created.
                adRequestHolder.getClass();
                // Arrays.asList yields a fixed-size list backed by sources. The same list goes to
                // both the batch and the repository.
                List listAsList = Arrays.asList(sources);
                ResponseTask responseTask = new ResponseTask(bufferedSource2, appConfig23, applicationInfo, str, listSnapshot, packageInfo, bufferedSource22, adRequestOptions, strC);
                AdRequestBatch adRequestBatch = new AdRequestBatch(listAsList);
                // The batch is transformed twice: once with AdResponseMapper.INSTANCE on
                // DirectExecutor.INSTANCE, and once with the ResponseTask on the holder's own
                // executor. Both futures go to the repository.
                BatchFuture mappedFuture = adRequestBatch.transform(AdResponseMapper.INSTANCE, DirectExecutor.INSTANCE);
                BatchFuture responseFuture = adRequestBatch.transform(responseTask, adRequestHolder.executor);
                // Returns whatever startAdsFlow() yields, not the repository itself. The null
                // fills the slot between the request type and the mapped future.
                return new IdentityTitleRepository(adRequestHolder, AdRequestType2.REQUEST_PARCEL, null, mappedFuture, listAsList, responseFuture).startAdsFlow();
            // Reached for variant 3, which is the only other value a constructor sets.
            default:
                AdContext adContext2 = (AdContext) provider9.get();
                AdConfig2 adConfig22 = (AdConfig2) provider8.get();
                AdInfoProvider adInfoProvider = (AdInfoProvider) provider7.get();
                AdImpression adImpression = (AdImpression) provider6.get();
                AdMediaView adMediaView = (AdMediaView) provider5.get();
                AdAssetHolder adAssetHolder = (AdAssetHolder) provider4.get();
                AdVideoController adVideoController = (AdVideoController) provider3.get();
                AdClickHandler adClickHandler = (AdClickHandler) provider2.get();
                AdTrackingData adTrackingData = (AdTrackingData) provider.get();
                // The constructor takes seven values in a different order from the slots: sixth,
                // then eighth, then seventh. The media view and tracking data are assigned as
                // fields after construction.
                NativeAdData nativeAdData = new NativeAdData(adContext2, adConfig22, adInfoProvider, adImpression, adAssetHolder, adClickHandler, adVideoController);
                nativeAdData.trackingData = adTrackingData;
                nativeAdData.mediaView = adMediaView;
                return nativeAdData;
        }
    }
}
