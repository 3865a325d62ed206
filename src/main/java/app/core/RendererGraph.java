/*
 * Builds a graph of binding factories in the constructor alone, on top of the bindings a
 * ParentGraph exposes plus an HttpClient, a ContentLayout, a ContentOptOutConfig and an AuditSink.
 * Each intermediate factory is a local created before the factories that take it, so statement
 * order is dependency order. A few nodes, such as sharedHolder, urlBuilder, rendererProvider,
 * entryBinding, targetJoin, packageBinding and loaderChain, feed many later factories and are
 * reused rather than rebuilt. The public final fields expose chosen nodes, and the integer passed
 * to many factories selects which variant of that factory is built.
 */
package app.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Wires the renderer bindings on top of the bindings exposed by the parent graph.
 */
public final class RendererGraph {
    /**
     * Parent graph whose fields (executors, providers, instances) the constructor reads; a null
     * value here fails at the first field read.
     */
    public final ParentGraph environment;
    public final AuditSink auditSink;
    /**
     * DelegateFactory view over windowBinding with selector 16; it is passed to more later
     * factories than any other node, both directly and through HolderFactory variants 0 to 4.
     */
    public final DelegateFactory sharedHolder;
    /**
     * Built from httpClient and sharedHolder. It feeds rendererAccess, rendererFactory, both
     * merges, the first-party, third-party and RTB graphs, and several delegates.
     */
    public final Binding rendererProvider;
    /**
     * ClientBoundFactory variant 2 over httpClient; baseClient, clientFactory1 and clientFactory3
     * are variants 0, 1 and 3 over the same client.
     */
    public final ClientBoundFactory urlBuilder;
    public final DelegateFactory signalsProvider;
    /**
     * AssemblyFactory combining networkBinding, optOutBinding, the background executor,
     * targetMapped2, storage, rendererProvider and context; it is also handed to the router
     * through the alias rendererFactoryBinding.
     */
    public final Binding rendererFactory;
    /**
     * AuditFactory variant 2 over auditSink; it is both wrapped into the handler set's collection
     * and passed to rendererMaps, so it must exist before either is built.
     */
    public final AuditFactory rendererRegistry;
    public final DelegateFactory adContextHolder;
    public final Binding rendererMapProvider;
    /**
     * AssemblyFactory whose result is consumed by firstPartyQuad, so it has to be assigned before
     * that quad is created.
     */
    public final Binding firstPartyRendererProvider;
    /**
     * Root of the graph: a RootFactory joining entryBinding, composedBinding, the settings
     * resolver and the router with selector 2.
     */
    public final Binding thirdPartyRendererProvider;
    public final Binding rendererSetProvider;
    public final Binding rendererSetHolder;
    /**
     * The fields from here to the end are leaf factories built last from packageBinding,
     * targetJoin, loaderChain, rendererJoin, handlerWrap, contentOptOutConfig, contentLayout or
     * plain selector numbers; the constructor never passes any of them into another factory.
     */
    public final ChainedFactory inBrowserSetting;
    public final ConstantFactory settingsHolder;
    public final MappedFactory consentProvider;
    public final ChainedFactory cookieSetting;
    public final OptionFactory verticalSetting;
    public final MappedFactory consentHolder;
    public final Binding contentOptOutProvider;
    public final ChainedFactory cookieSetting2;
    public final OptionFactory verticalHolder;
    public final MappedFactory settingsProvider;
    public final Binding contentProvider;
    public final ChainedFactory optOutSetting;
    public final OptionFactory verticalOptOutHolder;
    public final PlainFactory sizeHolder;
    public final Binding bannerOptOutProvider;
    public final Binding rtbRendererProvider;
    public final Binding nativeRendererProvider;
    public final ChainedFactory storageSetting;
    public final OptionFactory optOutHolder;
    public final ConstantFactory layoutSetting;
    public final Binding inBrowserProvider;
    public final Binding viewProvider;
    public final ConstantFactory contentSetting;
    public final PlainFactory sizeSetting;
    public final PlainFactory clickSetting;
    public final Binding cookieProvider;

    /**
     * Every ParentGraph binding read below must already be set on environment, because the
     * constructor copies them into locals as it goes.
     */
    public RendererGraph(ParentGraph environment, HttpClient httpClient, ContentLayout contentLayout,
            ContentOptOutConfig contentOptOutConfig, AuditSink auditSink) {
        this.environment = environment;
        this.auditSink = auditSink;
        ClientBoundFactory baseClient = new ClientBoundFactory(httpClient, 0);
        Binding settingsStore = environment.settingsStore;
        // Root shared by sharedHolder, signalsProvider, adContextHolder and windowDelegate, which
        // are DelegateFactory views over it with selectors 16, 15, 17 and 18.
        Binding windowBinding = CachedBinding.of(new WindowFactory(settingsStore, baseClient, 1));
        this.sharedHolder = new DelegateFactory(windowBinding, 16);
        // Variant 0 of the holder over sharedHolder; it is reused by loaderBinding, rendererAccess
        // and configurationBinding, while variants 1 to 4 are created further down.
        HolderFactory sharedAccess = new HolderFactory(this.sharedHolder, 0);
        Binding configBinding = CachedBinding.of(ConstantFactory.CONFIG_ENTRY);
        ContextBinding mainExecutor = environment.mainExecutor;
        ContextBinding backgroundExecutor = environment.backgroundExecutor;
        ConstantFactory loaderEntry = ConstantFactory.LOADER_ENTRY;
        // Combines both executors, sharedAccess, the loader constant and configBinding; it becomes
        // the base of stagePair, loaderChain and both first-party factories.
        Binding loaderBinding = CachedBinding.of(
                new CompositeFactory(mainExecutor, sharedAccess, backgroundExecutor, loaderEntry, configBinding, 7));
        Binding signalsBinding = CachedBinding.of(ConstantFactory.SIGNALS_ENTRY);
        Binding rendererEntryBinding = CachedBinding.of(ConstantFactory.RENDERER_ENTRY);
        int mapMarker = BindingMap.marker;
        // Entries go straight into the builder's backing map, cast to LinkedHashMap, before
        // build(); a builder whose entries were not a LinkedHashMap would throw ClassCastException
        // here.
        BindingMapBuilder stageMapBuilder = new BindingMapBuilder(2);
        AbstractMap stageMap = (LinkedHashMap) stageMapBuilder.entries;
        stageMap.put(ComponentKind.SIGNALS, signalsBinding);
        stageMap.put(ComponentKind.RENDERER, rendererEntryBinding);
        BindingMap stageBindings = stageMapBuilder.build();
        // Pairs the loader with the stage map; the wrapped, cached result becomes a collection of
        // entrySet.
        PairFactory stagePair = new PairFactory(loaderBinding, stageBindings, 11);
        Binding stageBinding = CachedBinding.of(new WrapFactory(stagePair, 10));
        this.rendererProvider = CachedBinding.of(new PairFactory(httpClient, this.sharedHolder, 2));
        Binding rendererAccess = CachedBinding.of(new PairFactory(this.rendererProvider, sharedAccess, 12));
        int setMarker = BindingSet.marker;
        List listenerEntries = new ArrayList<>(1);
        List listenerCollections = Collections.EMPTY_LIST;
        listenerEntries.add(ConstantFactory.LISTENER_ENTRY);
        // A set with exactly one individual binding and an empty collection list.
        BindingSet listenerSet = new BindingSet(listenerEntries, listenerCollections);
        Binding contextProvider = environment.contextProvider;
        Binding listenerBinding = CachedBinding.of(new TripleFactory(rendererAccess, listenerSet, contextProvider, 9));
        Binding listenerChain = CachedBinding.of(new ChainedFactory(listenerBinding, 19));
        Binding packageProvider = environment.packageProvider;
        InstanceBinding appInstance = environment.appInstance;
        Binding packageBinding = CachedBinding.of(new JoinFactory(packageProvider, appInstance, 16));
        ChainedFactory packageChain = new ChainedFactory(packageBinding, 29);
        Binding trackerBinding = CachedBinding.of(ConstantFactory.TRACKER_ENTRY);
        DelegateFactory trackerDelegate = new DelegateFactory(trackerBinding, 5);
        Binding trackerWrap = CachedBinding.of(new WrapFactory(trackerDelegate, 12));
        // BindingSet takes individual bindings and collections as two lists; the interleaved adds
        // below give bindings [listenerChain, trackerWrap] and collections [stageBinding,
        // packageChain], each in its own add order.
        List entryBindings = new ArrayList<>(2);
        List entryCollections = new ArrayList<>(2);
        entryCollections.add(stageBinding);
        entryBindings.add(listenerChain);
        entryCollections.add(packageChain);
        entryBindings.add(trackerWrap);
        BindingSet entrySet = new BindingSet(entryBindings, entryCollections);
        CollectionFactory entryProvider = new CollectionFactory(entrySet, 16);
        Binding registryProvider = environment.registryProvider;
        // Joins registryProvider with the entry collection. handlerBinding, entryJoin,
        // configurationBinding, composedBinding, the router, both third-party quads and the root
        // all depend on it.
        Binding entryBinding = CachedBinding.of(new PairFactory(registryProvider, entryProvider, 23));
        DelegateFactory windowDelegate = new DelegateFactory(windowBinding, 18);
        this.urlBuilder = new ClientBoundFactory(httpClient, 2);
        Binding targetBinding = CachedBinding.of(new TripleFactory(contextProvider, windowDelegate, this.urlBuilder, 3));
        // targetJoin is the base of the MappedFactory variants 13, 14, 15, 16, 17 and 26 and of
        // storageComposite.
        Binding targetJoin = CachedBinding.of(new JoinFactory(contextProvider, targetBinding, 9));
        MappedFactory targetMapped = new MappedFactory(targetJoin, 17);
        Binding loaderChain = CachedBinding.of(new ChainedFactory(loaderBinding, 15));
        // loaderChain is itself reused for loaderChain3 and for the field providers with selectors
        // 10 to 13, so it is kept separate from this second layer.
        Binding loaderChain2 = CachedBinding.of(new ChainedFactory(loaderChain, 14));
        this.signalsProvider = new DelegateFactory(windowBinding, 15);
        Binding loggerProvider = environment.loggerProvider;
        Binding bridgeBinding = CachedBinding.of(new CompositeFactory(this.sharedHolder,
                this.urlBuilder, backgroundExecutor, this.signalsProvider, loggerProvider));
        Binding bridgeMapped = CachedBinding.of(new MappedFactory(bridgeBinding, 24));
        Binding networkProvider = environment.networkProvider;
        // networkBinding and sessionBinding are the only two nodes wrapped by LazyBinding.of
        // instead of CachedBinding.of.
        Binding networkBinding = LazyBinding.of(new MappedFactory(networkProvider, 2));
        Binding optOutBinding = CachedBinding.of(new PairFactory(contentOptOutConfig, contextProvider, 4));
        MappedFactory targetMapped2 = new MappedFactory(targetJoin, 26);
        Binding storageProvider = environment.storageProvider;
        this.rendererFactory = CachedBinding.of(new AssemblyFactory(networkBinding, optOutBinding, backgroundExecutor,
                targetMapped2, storageProvider, this.rendererProvider, contextProvider));
        Binding rendererJoin = CachedBinding.of(new JoinFactory(rendererAccess, this.rendererFactory, 15));
        Binding rendererChain = CachedBinding.of(new ChainedFactory(rendererJoin, 16));
        // Alias of the rendererFactory field that the router receives.
        Binding rendererFactoryBinding = this.rendererFactory;
        ChainedFactory packageChain2 = new ChainedFactory(packageBinding, 25);
        Binding deviceProvider = environment.deviceProvider;
        LinkFactory deviceLink = new LinkFactory(this.sharedHolder, deviceProvider, 0);
        Binding deviceWrap = CachedBinding.of(new WrapFactory(deviceLink, 11));
        // Bridge set: bindings [targetMapped, loaderChain2, bridgeMapped, rendererChain,
        // deviceWrap], matching the capacity of 5, and one collection, packageChain2.
        List bridgeEntries = new ArrayList<>(5);
        List bridgeCollections = new ArrayList<>(1);
        bridgeEntries.add(targetMapped);
        bridgeEntries.add(loaderChain2);
        bridgeEntries.add(bridgeMapped);
        bridgeEntries.add(rendererChain);
        bridgeCollections.add(packageChain2);
        bridgeEntries.add(deviceWrap);
        BindingSet bridgeSet = new BindingSet(bridgeEntries, bridgeCollections);
        CollectionFactory bridgeProvider = new CollectionFactory(bridgeSet, 8);
        DelegateFactory rendererDelegate = new DelegateFactory(this.rendererProvider, 1);
        Binding timeProvider = environment.timeProvider;
        EventBinding eventBus = environment.eventBus;
        StateBinding stateHolder = environment.stateHolder;
        BridgeFactory bridgeFactory = new BridgeFactory(mainExecutor, timeProvider, eventBus, stateHolder, 1);
        PairFactory rendererBridge = new PairFactory(rendererDelegate, bridgeFactory, 13);
        // Consumed only by composedBinding, together with executorTriple and configurationBinding.
        CompositeFactory bridgeComposite = new CompositeFactory(bridgeProvider, this.urlBuilder, rendererBridge,
                registryProvider, trackerBinding);
        TripleFactory executorTriple = new TripleFactory((BindingFactory) this.sharedHolder,
                (Binding) backgroundExecutor, (BindingFactory) this.urlBuilder, 10);
        DelegateFactory rendererDelegate0 = new DelegateFactory(this.rendererProvider, 0);
        // rendererMerge merges rendererProvider with its delegate variant 0, and rendererMerge2
        // merges the delegate with rendererMerge, so the delegate is built first.
        Binding rendererMerge = CachedBinding.of(new MergeFactory(this.rendererProvider, rendererDelegate0));
        TripleFactory signalsTriple = new TripleFactory(this.urlBuilder, rendererMerge, this.signalsProvider, 13);
        Binding windowPair = CachedBinding.of(new PairFactory(this.sharedHolder, windowDelegate, 22));
        CompositeFactory storageComposite = new CompositeFactory(targetMapped2, storageProvider, targetJoin,
                windowPair, this.urlBuilder);
        Binding timingProvider = environment.timingProvider;
        Binding sdkVersionProvider = environment.sdkVersionProvider;
        QuadFactory timingQuad = new QuadFactory(timingProvider, this.urlBuilder, this.sharedHolder, sdkVersionProvider);
        TargetFactory targetPredicate = new TargetFactory(this.urlBuilder, 1);
        TargetFactory targetMain = new TargetFactory(this.urlBuilder, 2);
        this.rendererRegistry = new AuditFactory(2, auditSink);
        WrapFactory registryWrap = new WrapFactory(this.rendererRegistry, 4);
        // Handler set: one binding, HANDLER_ENTRY, and one collection, the wrapped registry; the
        // same constant is also passed on its own to configComposite.
        List handlerEntries = new ArrayList<>(1);
        List handlerCollections = new ArrayList<>(1);
        handlerCollections.add(registryWrap);
        ConstantFactory handlerEntry = ConstantFactory.HANDLER_ENTRY;
        handlerEntries.add(handlerEntry);
        BindingSet handlerSet = new BindingSet(handlerEntries, handlerCollections);
        LinkFactory handlerLink = new LinkFactory(this.sharedHolder, handlerSet, 1);
        DelegateFactory rendererDelegate11 = new DelegateFactory(this.rendererProvider, 11);
        DelegateFactory handlerDelegate = new DelegateFactory(handlerSet, 8);
        ClientBoundFactory clientFactory1 = new ClientBoundFactory(httpClient, 1);
        WrapFactory clientWrap = new WrapFactory(clientFactory1, 15);
        HolderFactory sharedAccess3 = new HolderFactory(this.sharedHolder, 3);
        MergeFactory rendererMerge2 = new MergeFactory(rendererDelegate0, rendererMerge);
        WindowFactory mainWindow = new WindowFactory(mainExecutor, baseClient, 0);
        HolderFactory sharedAccess2 = new HolderFactory(this.sharedHolder, 2);
        this.adContextHolder = new DelegateFactory(windowBinding, 17);
        Binding adContextPair = CachedBinding.of(new PairFactory(this.adContextHolder, this.sharedHolder, 15));
        DelegateFactory adContextDelegate = new DelegateFactory(adContextPair, 7);
        LinkFactory executorLink = new LinkFactory(this.sharedHolder, backgroundExecutor, 3);
        HolderFactory sharedAccess4 = new HolderFactory(this.sharedHolder, 4);
        PlainFactory plain6 = new PlainFactory(6);
        LinkFactory deviceLink2 = new LinkFactory(deviceProvider, this.sharedHolder);
        PlainFactory plain5 = new PlainFactory(5);
        Binding uiProvider = environment.uiProvider;
        DelegateFactory uiDelegate = new DelegateFactory(uiProvider, 12);
        DelegateFactory versionDelegate = new DelegateFactory(sdkVersionProvider, 9);
        Binding configProvider = environment.configProvider;
        CompositeFactory configComposite = new CompositeFactory(registryProvider, handlerEntry, configProvider,
                this.rendererProvider, this.urlBuilder);
        // Exactly 24 bindings are added, matching the capacity, and no collections; timingProvider
        // and flagsProvider are taken from the environment as they are.
        List handlerBindings = new ArrayList<>(24);
        List emptyCollections = Collections.EMPTY_LIST;
        handlerBindings.add(signalsTriple);
        handlerBindings.add(storageComposite);
        handlerBindings.add(timingQuad);
        handlerBindings.add(targetPredicate);
        handlerBindings.add(targetMain);
        handlerBindings.add(handlerLink);
        handlerBindings.add(rendererDelegate11);
        handlerBindings.add(handlerDelegate);
        handlerBindings.add(clientWrap);
        handlerBindings.add(sharedAccess3);
        handlerBindings.add(rendererMerge2);
        handlerBindings.add(mainWindow);
        handlerBindings.add(sharedAccess2);
        handlerBindings.add(adContextDelegate);
        handlerBindings.add(executorLink);
        handlerBindings.add(timingProvider);
        handlerBindings.add(sharedAccess4);
        handlerBindings.add(environment.flagsProvider);
        handlerBindings.add(plain6);
        handlerBindings.add(deviceLink2);
        handlerBindings.add(plain5);
        handlerBindings.add(uiDelegate);
        handlerBindings.add(versionDelegate);
        handlerBindings.add(configComposite);
        BindingSet handlerBindingSet = new BindingSet(handlerBindings, emptyCollections);
        CollectionFactory handlerProvider = new CollectionFactory(handlerBindingSet, 15);
        // Pairs entryBinding with the handler collection; both configurationBinding and
        // handlerQuad reuse this node.
        Binding handlerBinding = CachedBinding.of(new PairFactory(entryBinding, handlerProvider, 14));
        Binding entryJoin = CachedBinding.of(new JoinFactory(entryBinding, this.rendererProvider, 17));
        // Nine inputs, among them both entry nodes, the background executor, the renderer delegate
        // and merge, sharedAccess, signalsProvider and configBinding.
        Binding configurationBinding = CachedBinding.of(new ConfigurationFactory(entryBinding, handlerBinding,
                backgroundExecutor, rendererDelegate0, sharedAccess, rendererMerge, entryJoin, this.signalsProvider,
                configBinding));
        Binding composedBinding = CachedBinding.of(new CompositeFactory(entryBinding, bridgeComposite, executorTriple,
                configurationBinding, this.urlBuilder));
        MappedFactory cookieFactory = new MappedFactory(this.rendererProvider, 4);
        MappedFactory browserFactory = new MappedFactory(uiProvider, 3);
        SettingFactory storeSetting = new SettingFactory(this.signalsProvider, 2);
        Binding urlOptOutBinding = CachedBinding.of(new SettingFactory(this.signalsProvider, 0));
        SettingFactory verticalOptOut = new SettingFactory(this.signalsProvider, 1);
        // String-keyed settings map; insertion order follows the LinkedHashMap. Of its five
        // values, only urlOptOutBinding is wrapped in CachedBinding.of.
        BindingMapBuilder settingsMapBuilder = new BindingMapBuilder(5);
        AbstractMap settingsMap = (LinkedHashMap) settingsMapBuilder.entries;
        settingsMap.put("setCookie", cookieFactory);
        settingsMap.put("setRenderInBrowser", browserFactory);
        settingsMap.put("storeSetting", storeSetting);
        settingsMap.put("contentUrlOptedOutSetting", urlOptOutBinding);
        settingsMap.put("contentVerticalOptedOutSetting", verticalOptOut);
        BindingMap settingsBindings = settingsMapBuilder.build();
        // Variant 0 resolver over the settings map; it is passed into the root.
        SettingMapFactory settingsResolver = new SettingMapFactory(settingsBindings, 0);
        DelegateFactory windowPairDelegate = new DelegateFactory(windowPair, 14);
        Binding loaderChain3 = CachedBinding.of(new ChainedFactory(loaderChain, 11));
        Binding rendererChain2 = CachedBinding.of(new ChainedFactory(rendererJoin, 17));
        ChainedFactory packageChain3 = new ChainedFactory(packageBinding, 22);
        OptionFactory optOut1 = new OptionFactory(contentOptOutConfig, 1);
        HolderFactory sharedAccess1 = new HolderFactory(this.sharedHolder, 1);
        Binding queueProvider = environment.queueProvider;
        PairFactory queuePair = new PairFactory(sharedAccess1, queueProvider, 16);
        QuadFactory handlerQuad = new QuadFactory(this.sharedHolder, handlerBinding, trackerBinding, queuePair, 8);
        Binding handlerWrap = CachedBinding.of(new WrapFactory(handlerQuad, 13));
        // handlerWrap is shared by this delegate (selector 3) and by inBrowserProvider (selector
        // 4).
        Binding handlerDelegateBinding = CachedBinding.of(new DelegateFactory(handlerWrap, 3));
        // View set: bindings [windowPairDelegate, loaderChain3, rendererChain2,
        // handlerDelegateBinding] and collections [packageChain3, optOut1].
        List viewEntries = new ArrayList<>(4);
        List viewCollections = new ArrayList<>(2);
        viewEntries.add(windowPairDelegate);
        viewEntries.add(loaderChain3);
        viewEntries.add(rendererChain2);
        viewCollections.add(packageChain3);
        viewCollections.add(optOut1);
        viewEntries.add(handlerDelegateBinding);
        BindingSet viewSet = new BindingSet(viewEntries, viewCollections);
        // Pairs contentOptOutConfig with the view set; the router consumes it.
        this.rendererMapProvider = CachedBinding.of(new PairFactory(contentOptOutConfig, viewSet, 3));
        AuditFactory audit1 = new AuditFactory(1, auditSink);
        ClientBoundFactory clientFactory3 = new ClientBoundFactory(httpClient, 3);
        OptionFactory optOut8 = new OptionFactory(contentOptOutConfig, 8);
        // audit1, clientFactory3 and optOut8 are shared with nativeBinding, which rebuilds nothing
        // and combines the same instances.
        QuadFactory recursiveRenderer = new QuadFactory((Binding) appInstance, (BindingFactory) audit1,
                (Binding) clientFactory3, (Binding) optOut8, 11);
        BindingMapBuilder recursiveMapBuilder = new BindingMapBuilder(1);
        ((LinkedHashMap) recursiveMapBuilder.entries).put("RecursiveRendererNative", recursiveRenderer);
        BindingMap recursiveBindings = recursiveMapBuilder.build();
        // Wraps this while the constructor is still running; fields assigned after this line, such
        // as thirdPartyRendererProvider, are still null at this point.
        InstanceBinding graphInstance = InstanceBinding.of(this);
        GraphFactory thirdPartyGraph = new GraphFactory(this.rendererProvider, graphInstance, 2);
        Binding scopeProvider = environment.scopeProvider;
        Binding adapterProvider = environment.adapterProvider;
        QuadFactory thirdPartyRenderer = new QuadFactory(entryBinding, scopeProvider, adapterProvider,
                thirdPartyGraph, 13);
        Binding clockProvider = environment.clockProvider;
        DelegateFactory clockDelegate = new DelegateFactory(clockProvider, 6);
        GraphFactory rtbGraph = new GraphFactory(this.rendererProvider, graphInstance, 3);
        // Same shape as thirdPartyRenderer, but clockDelegate takes the place of adapterProvider
        // and graph variant 3 that of variant 2.
        QuadFactory rtbRenderer = new QuadFactory(entryBinding, scopeProvider, clockDelegate, rtbGraph, 13);
        BindingMapBuilder thirdPartyMapBuilder = new BindingMapBuilder(2);
        AbstractMap thirdPartyMap = (LinkedHashMap) thirdPartyMapBuilder.entries;
        thirdPartyMap.put("ThirdPartyRenderer", thirdPartyRenderer);
        thirdPartyMap.put("RtbRendererNative", rtbRenderer);
        BindingMap thirdPartyBindings = thirdPartyMapBuilder.build();
        Binding sessionProvider = environment.sessionProvider;
        Binding sessionBinding = LazyBinding.of(new JoinFactory(sessionProvider, contextProvider, 14));
        JoinFactory clientJoin = environment.clientFactory;
        MappedFactory clientMapped = new MappedFactory(clientJoin, 25);
        OptionBinding optionsBinding = environment.optionsBinding;
        this.firstPartyRendererProvider = CachedBinding.of(new AssemblyFactory(this.rendererProvider, this.urlBuilder,
                this.adContextHolder, backgroundExecutor, optionsBinding, loaderBinding, clientMapped));
        Binding firstPartyQuad = CachedBinding.of(new QuadFactory(this.rendererProvider, this.urlBuilder,
                timeProvider, this.firstPartyRendererProvider, 4));
        // firstPartyConfig is used both directly and through firstPartyWrap inside firstPartyPair,
        // which is then paired with graphInstance under the FirstPartyRenderer key.
        ConfigurationFactory firstPartyConfig = new ConfigurationFactory(this.rendererProvider, sessionBinding,
                this.adContextHolder, backgroundExecutor, optionsBinding, loaderBinding, this.urlBuilder,
                firstPartyQuad, registryProvider);
        WrapFactory firstPartyWrap = new WrapFactory(firstPartyConfig, 8);
        PairFactory firstPartyPair = new PairFactory(firstPartyConfig, firstPartyWrap, 9);
        PairFactory firstPartyRenderer = new PairFactory(graphInstance, firstPartyPair, 17);
        BindingMapBuilder firstPartyMapBuilder = new BindingMapBuilder(1);
        ((LinkedHashMap) firstPartyMapBuilder.entries).put("FirstPartyRenderer", firstPartyRenderer);
        BindingMap firstPartyBindings = firstPartyMapBuilder.build();
        Binding nativeBinding = CachedBinding.of(new CompositeFactory(appInstance, clientFactory3, optOut8, audit1,
                clientJoin));
        // Gathers the three named renderer maps, nativeBinding and rendererRegistry into one
        // cached node, which goes to the router.
        Binding rendererMaps = CachedBinding.of(new CompositeFactory(recursiveBindings, thirdPartyBindings,
                firstPartyBindings, nativeBinding, this.rendererRegistry));
        // Takes entryBinding, optOutBinding, the view pair, rendererFactory, the renderer maps and
        // the registry; its result is passed on only through the root.
        RouterFactory router = new RouterFactory(entryBinding, optOutBinding, this.rendererMapProvider,
                rendererFactoryBinding, rendererMaps, registryProvider);
        this.thirdPartyRendererProvider = CachedBinding.of(new RootFactory(entryBinding, composedBinding,
                settingsResolver, router, 2));
        // Joins the registry with the root, so the root has to be assigned first.
        this.rendererSetProvider = CachedBinding.of(new JoinFactory(registryProvider, this.thirdPartyRendererProvider, 8));
        CompositeFactory timeComposite = new CompositeFactory(this.rendererProvider, timeProvider,
                this.adContextHolder, backgroundExecutor, optionsBinding, 6);
        this.rendererSetHolder = CachedBinding.of(new WrapFactory(timeComposite, 5));
        this.inBrowserSetting = new ChainedFactory(packageBinding, 23);
        this.settingsHolder = new ConstantFactory(27);
        this.consentProvider = new MappedFactory(targetJoin, 14);
        this.cookieSetting = new ChainedFactory(packageBinding, 21);
        this.verticalSetting = new OptionFactory(contentOptOutConfig, 4);
        this.consentHolder = new MappedFactory(targetJoin, 13);
        this.contentOptOutProvider = CachedBinding.of(new ChainedFactory(loaderChain, 10));
        this.cookieSetting2 = new ChainedFactory(packageBinding, 27);
        this.verticalHolder = new OptionFactory(contentOptOutConfig, 0);
        this.settingsProvider = new MappedFactory(targetJoin, 15);
        this.contentProvider = CachedBinding.of(new ChainedFactory(loaderChain, 12));
        this.optOutSetting = new ChainedFactory(packageBinding, 28);
        this.verticalOptOutHolder = new OptionFactory(contentOptOutConfig, 3);
        this.sizeHolder = new PlainFactory(2);
        this.bannerOptOutProvider = CachedBinding.of(new MappedFactory(targetJoin, 16));
        this.rtbRendererProvider = CachedBinding.of(new ChainedFactory(loaderChain, 13));
        this.nativeRendererProvider = CachedBinding.of(new ChainedFactory(rendererJoin, 18));
        // contentLayout is used only here, through the two-argument ChainedFactory constructor
        // with packageBinding.
        this.storageSetting = new ChainedFactory(contentLayout, packageBinding);
        this.optOutHolder = new OptionFactory(contentOptOutConfig, 5);
        // Built from contentOptOutConfig, whereas settingsHolder and contentSetting are built from
        // the numbers 27 and 29.
        this.layoutSetting = new ConstantFactory(contentOptOutConfig);
        this.inBrowserProvider = CachedBinding.of(new DelegateFactory(handlerWrap, 4));
        ChainedFactory packageChain4 = new ChainedFactory(packageBinding, 26);
        OptionFactory optOut7 = new OptionFactory(contentOptOutConfig, 7);
        List viewBindings = Collections.EMPTY_LIST;
        List viewProviderCollections = new ArrayList<>(2);
        viewProviderCollections.add(packageChain4);
        viewProviderCollections.add(optOut7);
        // No individual bindings, and two collections: packageChain4 and optOut7.
        BindingSet viewProviderSet = new BindingSet(viewBindings, viewProviderCollections);
        this.viewProvider = CachedBinding.of(new CollectionFactory(viewProviderSet, 10));
        this.contentSetting = new ConstantFactory(29);
        this.sizeSetting = new PlainFactory(3);
        this.clickSetting = new PlainFactory(1);
        OptionFactory optOut6 = new OptionFactory(contentOptOutConfig, 6);
        List cookieBindings = Collections.EMPTY_LIST;
        List cookieCollections = new ArrayList<>(1);
        cookieCollections.add(optOut6);
        // No individual bindings, and the single collection optOut6.
        BindingSet cookieSet = new BindingSet(cookieBindings, cookieCollections);
        this.cookieProvider = CachedBinding.of(new CollectionFactory(cookieSet, 6));
    }
}
