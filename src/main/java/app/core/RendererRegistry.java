/*
 * Builds a graph of providers, mappers and binders in one constructor from a provider module and a
 * few collaborators, and exposes chosen nodes as public final fields. Shared nodes such as
 * baseMapper, lookupBinding, consentProvider, contextPair and signalBinding are made first and
 * then passed into many later nodes, so the order of construction carries the dependencies. Two
 * string-keyed maps register setting handlers by action name and renderers by type name.
 * pathProvider sits on top and joins the request assembly, the setting selector and a renderer
 * resolver that reads the renderer map through messageProvider.
 */
package app.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class RendererRegistry {
    /**
     * The first four fields keep the module and three constructor arguments as given; the
     * remaining fields hold nodes of the graph built in the constructor.
     */
    public final ProviderModule providerModule;
    public final SessionProvider sessionProvider;
    public final LookupSource lookupSource;
    public final AuditSink settings;
    /**
     * Mapper over the storage configuration that most selectors, binders and composites below take
     * as an input, so it is assigned before any of them is built.
     */
    public final SingleMapper baseMapper;
    /**
     * Binds lookupSource to baseMapper; it is the node reused most often below, by selectors,
     * mappers, composites, accessors and renderers.
     */
    public final Provider lookupBinding;
    /**
     * Lookup over lookupSource with argument 2, kept in a field because many binders, accessors,
     * adapters and renderers below take it.
     */
    public final LookupLambda consentProvider;
    public final Provider contextProvider;
    /**
     * Pairs the preferences provider with the app instance; the ValueMappers built over it differ
     * only by their integer argument, and adIdMapper combines it with the ad id client.
     */
    public final Provider adRequestProvider;
    public final SingleMapper sizeProvider;
    /**
     * Loader set shared by the first-party delay renderer and the renderer resolver, built from
     * the session provider and the loader ListPair.
     */
    public final Provider loaderSet;
    /**
     * Wraps the AdEventHandler2 argument; the first-party composite and the recursive renderer
     * both take this same instance.
     */
    public final ActionBinder defaultsA;
    /**
     * Selector over the string-keyed renderer map; the renderer resolver takes it as an input.
     */
    public final Provider messageProvider;
    public final Provider pathProvider;
    /**
     * This field and all fields after it are assigned only at the end of the constructor and feed
     * no other node built there; they are read from outside.
     */
    public final ValueMapper emptyHolder;
    public final ConstantSupplier valueProvider;
    public final ProviderMapper requestMapper;
    public final ValueMapper defaultsB;
    public final ListHolder fileSet;
    public final ProviderMapper statusMapper;
    public final Provider zeroHolder;
    public final ValueMapper oneHolder;
    public final ListHolder intHolder;
    public final ProviderMapper countMapper;
    public final Provider holder;
    public final ValueMapper timerMapper;
    public final ListHolder countHolder;
    public final ObjectFactory loaderRequest;
    public final Provider configProvider;
    public final Provider stateHolder;
    public final Provider lifecycleProvider;
    public final Provider resultProvider;
    public final Provider accessorProvider;
    public final ConstantSupplier valueSupplier;
    public final ObjectFactory defaultsProvider;
    public final AuditHook auditHook;
    public final AuditHook auditReportHook;
    public final ValueMapper adIdMapper;
    public final ListHolder sessionHolder;
    public final ConstantSupplier sessionSupplier;
    public final Provider sessionSetProvider;
    public final ObjectFactory dataSource;
    public final ObjectFactory visibilityProvider;

    /**
     * Builds nodes in dependency order: each step may only take nodes created above it, so moving
     * a step above an input fails to compile for a local and passes null for a field still
     * unassigned.
     */
    public RendererRegistry(ProviderModule module,
                            SessionProvider sessionProvider,
                            LookupSource lookupSource,
                            AdIdClient adIdClient,
                            ListenerSource listener,
                            AdEventHandler2 handler,
                            AdEventHandler handler2,
                            AuditSink settings) {
        this.providerModule = module;
        this.sessionProvider = sessionProvider;
        this.lookupSource = lookupSource;
        this.settings = settings;
        // Lookup 0 over lookupSource is combined with the module's storage provider into
        // storageConfig, and is reused later by mainConfig on the main executor.
        LookupLambda storageLookup = new LookupLambda(lookupSource, 0);
        // storageConfig is the root of four SingleMappers that differ only by integer argument:
        // baseMapper 16, configMapper 18, sizeProvider 17 and storageMapper 15.
        Provider storageConfig = ProviderFactory.of(new ConfigSupplier(module.storageProvider, storageLookup, 1));
        this.baseMapper = new SingleMapper(storageConfig, 16);
        SingleMapper configMapper = new SingleMapper(storageConfig, 18);
        // baseBinding joins baseMapper and configMapper; it later feeds the loader entries through
        // baseBindingMapper and the contextSupplier binding.
        Provider baseBinding = ProviderFactory.of(new ProviderBinder(this.baseMapper, configMapper, 22));
        SingleMapper baseBindingMapper = new SingleMapper(baseBinding, 14);
        SelectorProvider baseSelector = new SelectorProvider(this.baseMapper, 0);
        Provider stateProvider = ProviderFactory.of(ConstantSupplier.STATE_SUPPLIER);
        ExecutorSource mainExecutor = module.mainExecutor;
        ExecutorSource workExecutor = module.workExecutor;
        // executorContext combines both module executors, baseSelector, the config supplier and
        // the state provider; executorMapper over it yields several ValueMappers, and kindBinder
        // and the first-party composite take it directly.
        Provider executorContext = ProviderFactory.of(new ContextSupplier(mainExecutor, baseSelector, workExecutor,
                ConstantSupplier.CONFIG_SUPPLIER, stateProvider, 7));
        Provider executorMapper = ProviderFactory.of(new ValueMapper(executorContext, 15));
        Provider executorValue = ProviderFactory.of(new ValueMapper(executorMapper, 11));
        this.lookupBinding = ProviderFactory.of(new ProviderBinder(lookupSource, this.baseMapper, 2));
        Provider lookupSelector = ProviderFactory.of(new ProviderBinder(this.lookupBinding, baseSelector, 12));
        // The only node wrapped by LazyProviderFactory instead of ProviderFactory; it feeds
        // contextProvider.
        Provider configHolder = LazyProviderFactory.of(new ProviderMapper(module.configProvider, 2));
        Provider sessionContext = ProviderFactory.of(new ProviderBinder(sessionProvider, module.appContextProvider, 4));
        this.consentProvider = new LookupLambda(lookupSource, 2);
        Provider configAccessor = ProviderFactory.of(new FieldAccessor(module.appContextProvider, configMapper,
                this.consentProvider, 3));
        // contextPair pairs the app context with configAccessor; contextMapper, contextValue and
        // several exposed ProviderMappers map it with distinct integers (26, 17, 14, 13, 15, 16).
        Provider contextPair = ProviderFactory.of(new PairProvider(module.appContextProvider, configAccessor, 9));
        ProviderMapper contextMapper = new ProviderMapper(contextPair, 26);
        // contextProvider composes config, session context, work executor, context mapper,
        // network, lookup binding and app context; requestPair and the renderer resolver reuse it.
        this.contextProvider = ProviderFactory.of(new CompositeProvider(configHolder, sessionContext, workExecutor,
                contextMapper, module.networkProvider, this.lookupBinding, module.appContextProvider));
        // requestPair joins lookupSelector and contextProvider; requestMapped, requestSecondValue
        // and lifecycleProvider map it with 17, 16 and 18.
        Provider requestPair = ProviderFactory.of(new PairProvider(lookupSelector, this.contextProvider, 15));
        Provider requestMapped = ProviderFactory.of(new ValueMapper(requestPair, 17));
        this.adRequestProvider = ProviderFactory.of(new PairProvider(module.preferencesProvider, module.appInstance, 16));
        ValueMapper requestValue = new ValueMapper(this.adRequestProvider, 22);
        ListHolder sessionList = new ListHolder(sessionProvider, 1);
        Provider signalsProvider = ProviderFactory.of(ConstantSupplier.SIGNALS_SUPPLIER);
        Provider rendererProvider = ProviderFactory.of(ConstantSupplier.RENDERER_SUPPLIER);
        int mapFlags = MapProvider.flags;
        // The MapBuilder argument equals the number of entries put afterwards (2 here, 5 and 7 for
        // the setting and renderer maps); the cast to LinkedHashMap throws if the builder holds
        // another map type, and iteration follows insertion order.
        MapBuilder kindMapBuilder = new MapBuilder(2);
        AbstractMap kindMap = (LinkedHashMap) kindMapBuilder.map;
        kindMap.put(RendererKind.SIGNALS, signalsProvider);
        kindMap.put(RendererKind.RENDERER, rendererProvider);
        MapProvider kindProviders = kindMapBuilder.build();
        ProviderBinder kindBinder = new ProviderBinder(executorContext, kindProviders, 11);
        Provider kindAction = ProviderFactory.of(new ActionBinder(kindBinder, 10));
        int setCount = ListPair.initialCount;
        // ListPair takes two lists; this one holds a single entry and Collections.EMPTY_LIST, an
        // immutable shared list, so adding to that second list throws
        // UnsupportedOperationException.
        List defaultEntries = new ArrayList<>(1);
        List noDefaultCollections = Collections.EMPTY_LIST;
        defaultEntries.add(ConstantSupplier.DEFAULT_ENTRY);
        ListPair defaultSet = new ListPair(defaultEntries, noDefaultCollections);
        Provider defaultAccessor = ProviderFactory.of(new FieldAccessor(lookupSelector, defaultSet,
                module.appContextProvider, 9));
        Provider defaultValue = ProviderFactory.of(new ValueMapper(defaultAccessor, 19));
        ValueMapper requestAction = new ValueMapper(this.adRequestProvider, 29);
        Provider sharedProvider = ProviderFactory.of(ConstantSupplier.SHARED_SUPPLIER);
        SingleMapper sharedMapper = new SingleMapper(sharedProvider, 5);
        Provider sharedAction = ProviderFactory.of(new ActionBinder(sharedMapper, 12));
        // The adds below interleave the two lists, but only order within each list counts:
        // signalEntries ends as defaultValue then sharedAction, signalCollections as kindAction
        // then requestAction.
        List signalEntries = new ArrayList<>(2);
        List signalCollections = new ArrayList<>(2);
        signalCollections.add(kindAction);
        signalEntries.add(defaultValue);
        signalCollections.add(requestAction);
        signalEntries.add(sharedAction);
        ListPair signalSet = new ListPair(signalEntries, signalCollections);
        SetMapper signalMapper = new SetMapper(signalSet, 16);
        Provider loggerProvider = module.loggerProvider;
        // signalBinding joins the logger with the signal set mapper and is reused widely:
        // signalBindings, signalLookup, both assemblies, the RTB, third-party and custom
        // renderers, the resolver and pathProvider.
        Provider signalBinding = ProviderFactory.of(new ProviderBinder(loggerProvider, signalMapper, 23));
        // Wraps the listener argument; eventBinder and the recursive renderer both take this
        // instance.
        ActionBinder listenerAction = new ActionBinder(listener, 0);
        MultiBinder eventBinder = new MultiBinder(module.eventBusProvider, this.baseMapper, this.consentProvider,
                listenerAction, 16);
        Provider eventBinding = ProviderFactory.of(new ProviderBinder(eventBinder, loggerProvider, 1));
        ContextSupplier contextSupplier = new ContextSupplier(contextMapper, module.networkProvider, contextPair,
                baseBinding, this.consentProvider);
        MultiBinder requestBinder = new MultiBinder(module.requestProvider, this.consentProvider, this.baseMapper,
                module.packageInfoProvider);
        LookupAdapter lookupAdapter = new LookupAdapter(this.consentProvider, 1);
        LookupAdapter consentAdapter = new LookupAdapter(this.consentProvider, 2);
        List elementEntries = new ArrayList<>(1);
        List noElementCollections = Collections.EMPTY_LIST;
        elementEntries.add(ConstantSupplier.SET_ELEMENT_SUPPLIER);
        ListPair elementSet = new ListPair(elementEntries, noElementCollections);
        SelectorBinder elementSelector = new SelectorBinder(this.baseMapper, elementSet, 1);
        SingleMapper lookupMapper = new SingleMapper(this.lookupBinding, 11);
        SingleMapper elementMapper = new SingleMapper(elementSet, 8);
        LookupLambda lookupCallback = new LookupLambda(lookupSource, 1);
        ActionBinder lookupAction = new ActionBinder(lookupCallback, 15);
        SelectorProvider thirdSelector = new SelectorProvider(this.baseMapper, 3);
        SingleMapper lookupBase = new SingleMapper(this.lookupBinding, 0);
        Provider lookupPair = ProviderFactory.of(new PairBinder(this.lookupBinding, lookupBase));
        PairBinder pairBinder = new PairBinder(lookupBase, lookupPair);
        ConfigSupplier mainConfig = new ConfigSupplier(mainExecutor, storageLookup, 0);
        SelectorProvider secondSelector = new SelectorProvider(this.baseMapper, 2);
        this.sizeProvider = new SingleMapper(storageConfig, 17);
        Provider sizeBinding = ProviderFactory.of(new ProviderBinder(this.sizeProvider, this.baseMapper, 15));
        SingleMapper sizeMapper = new SingleMapper(sizeBinding, 7);
        SelectorBinder executorSelector = new SelectorBinder(this.baseMapper, workExecutor, 3);
        SelectorProvider fourthSelector = new SelectorProvider(this.baseMapper, 4);
        ObjectFactory factorySix = new ObjectFactory(6);
        SelectorBinder scopeSelector = new SelectorBinder(module.scopeProvider, this.baseMapper);
        ObjectFactory factoryFive = new ObjectFactory(5);
        SingleMapper timerSettingMapper = new SingleMapper(module.timerProvider, 12);
        SingleMapper packageMapper = new SingleMapper(module.packageInfoProvider, 9);
        ContextSupplier versionSupplier = new ContextSupplier(module.loggerProvider,
                ConstantSupplier.SET_ELEMENT_SUPPLIER, module.versionProvider, this.lookupBinding, this.consentProvider);
        // The initial capacity 24 equals the number of entries added below; the list mixes
        // factory-wrapped nodes, unwrapped nodes and two raw module providers.
        List bindingEntries = new ArrayList<>(24);
        List noBindingCollections = Collections.EMPTY_LIST;
        bindingEntries.add(eventBinding);
        bindingEntries.add(contextSupplier);
        bindingEntries.add(requestBinder);
        bindingEntries.add(lookupAdapter);
        bindingEntries.add(consentAdapter);
        bindingEntries.add(elementSelector);
        bindingEntries.add(lookupMapper);
        bindingEntries.add(elementMapper);
        bindingEntries.add(lookupAction);
        bindingEntries.add(thirdSelector);
        bindingEntries.add(pairBinder);
        bindingEntries.add(mainConfig);
        bindingEntries.add(secondSelector);
        bindingEntries.add(sizeMapper);
        bindingEntries.add(executorSelector);
        bindingEntries.add(module.requestProvider);
        bindingEntries.add(fourthSelector);
        bindingEntries.add(module.trackerProvider);
        bindingEntries.add(factorySix);
        bindingEntries.add(scopeSelector);
        bindingEntries.add(factoryFive);
        bindingEntries.add(timerSettingMapper);
        bindingEntries.add(packageMapper);
        bindingEntries.add(versionSupplier);
        ListPair bindingSet = new ListPair(bindingEntries, noBindingCollections);
        SetMapper bindingMapper = new SetMapper(bindingSet, 15);
        // signalBindings joins signalBinding with the 24-entry binding set; sharedBinder and
        // rendererAssembly take it.
        Provider signalBindings = ProviderFactory.of(new ProviderBinder(signalBinding, bindingMapper, 14));
        SelectorProvider firstSelector = new SelectorProvider(this.baseMapper, 1);
        ProviderBinder errorBinder = new ProviderBinder(firstSelector, module.errorProvider, 16);
        // sharedBinder combines baseMapper, signalBindings, the shared provider and the error
        // binding; sharedBinding then feeds both the loader entries and resultProvider through
        // SingleMappers 3 and 4.
        MultiBinder sharedBinder = new MultiBinder(this.baseMapper, signalBindings, sharedProvider, errorBinder, 8);
        Provider sharedBinding = ProviderFactory.of(new ActionBinder(sharedBinder, 13));
        Provider sharedBindingMapper = ProviderFactory.of(new SingleMapper(sharedBinding, 3));
        // Loader entries end as baseBindingMapper, executorValue, requestMapped and
        // sharedBindingMapper; loader collections as requestValue and sessionList.
        List loaderEntries = new ArrayList<>(4);
        List loaderCollections = new ArrayList<>(2);
        loaderEntries.add(baseBindingMapper);
        loaderEntries.add(executorValue);
        loaderEntries.add(requestMapped);
        loaderCollections.add(requestValue);
        loaderCollections.add(sessionList);
        loaderEntries.add(sharedBindingMapper);
        ListPair loaderPair = new ListPair(loaderEntries, loaderCollections);
        this.loaderSet = ProviderFactory.of(new ProviderBinder(sessionProvider, loaderPair, 3));
        ProviderMapper contextValue = new ProviderMapper(contextPair, 17);
        Provider executorSecondValue = ProviderFactory.of(new ValueMapper(executorMapper, 14));
        SingleMapper storageMapper = new SingleMapper(storageConfig, 15);
        Provider settingsContext = ProviderFactory.of(new ContextSupplier(this.baseMapper, this.consentProvider,
                workExecutor, storageMapper, module.settingsProvider));
        Provider settingsMapper = ProviderFactory.of(new ProviderMapper(settingsContext, 24));
        Provider requestSecondValue = ProviderFactory.of(new ValueMapper(requestPair, 16));
        ValueMapper requestPending = new ValueMapper(this.adRequestProvider, 25);
        SelectorBinder scopeBinder = new SelectorBinder(this.baseMapper, module.scopeProvider, 0);
        Provider scopeAction = ProviderFactory.of(new ActionBinder(scopeBinder, 11));
        // Request entries end as contextValue, executorSecondValue, settingsMapper,
        // requestSecondValue and scopeAction; the only collection is requestPending.
        List requestEntries = new ArrayList<>(5);
        List requestCollections = new ArrayList<>(1);
        requestEntries.add(contextValue);
        requestEntries.add(executorSecondValue);
        requestEntries.add(settingsMapper);
        requestEntries.add(requestSecondValue);
        requestCollections.add(requestPending);
        requestEntries.add(scopeAction);
        ListPair requestSet = new ListPair(requestEntries, requestCollections);
        SetMapper requestSetMapper = new SetMapper(requestSet, 8);
        SingleMapper lookupFirst = new SingleMapper(this.lookupBinding, 1);
        EnvironmentBinder environmentBinder = new EnvironmentBinder(mainExecutor, module.idProvider,
                module.environmentSource, module.environmentConfig, 1);
        ProviderBinder environmentBinding = new ProviderBinder(lookupFirst, environmentBinder, 13);
        // requestContext joins the request set, consent lookup, environment binding, logger and
        // shared provider; requestAssembly then adds signalBinding, executorAccessor and
        // rendererAssembly.
        ContextSupplier requestContext = new ContextSupplier(requestSetMapper, this.consentProvider, environmentBinding,
                module.loggerProvider, sharedProvider);
        // The casts fix the static argument types used to choose the FieldAccessor constructor,
        // and throw ClassCastException at run time if the objects do not implement those types.
        FieldAccessor executorAccessor = new FieldAccessor((InstanceFactory) this.baseMapper, (Provider) workExecutor,
                (InstanceFactory) this.consentProvider, 10);
        Provider signalLookup = ProviderFactory.of(new PairProvider(signalBinding, this.lookupBinding, 17));
        // rendererAssembly draws on signalBinding, signalBindings, the work executor, both lookup
        // mappers, baseSelector, signalLookup, storageMapper and the state provider.
        Provider rendererAssembly = ProviderFactory.of(new RendererAssembler(signalBinding, signalBindings,
                workExecutor, lookupBase, baseSelector, lookupPair, signalLookup, storageMapper, stateProvider));
        Provider requestAssembly = ProviderFactory.of(new ContextSupplier(signalBinding, requestContext,
                executorAccessor, rendererAssembly, this.consentProvider));
        ProviderMapper cookieMapper = new ProviderMapper(this.lookupBinding, 4);
        ProviderMapper browserMapper = new ProviderMapper(module.timerProvider, 3);
        // Three SettingBinders over storageMapper with 2, 0 and 1; only the URL opt-out one is
        // wrapped by ProviderFactory before it enters the map.
        SettingBinder storeSetting = new SettingBinder(storageMapper, 2);
        Provider urlOptOutSetting = ProviderFactory.of(new SettingBinder(storageMapper, 0));
        SettingBinder verticalOptOutSetting = new SettingBinder(storageMapper, 1);
        // Setting handlers looked up by their action names
        MapBuilder settingMapBuilder = new MapBuilder(5);
        AbstractMap settingMap = (LinkedHashMap) settingMapBuilder.map;
        settingMap.put("setCookie", cookieMapper);
        settingMap.put("setRenderInBrowser", browserMapper);
        settingMap.put("storeSetting", storeSetting);
        settingMap.put("contentUrlOptedOutSetting", urlOptOutSetting);
        settingMap.put("contentVerticalOptedOutSetting", verticalOptOutSetting);
        MapProvider settingProviders = settingMapBuilder.build();
        // MapSelector 0 over the setting map goes to pathProvider; MapSelector 1 over the renderer
        // map becomes messageProvider.
        MapSelector settingSelector = new MapSelector(settingProviders, 0);
        // Wraps the registry itself before the constructor finishes; fields assigned below, such
        // as messageProvider and pathProvider, are still null at this point.
        InstanceHolder self = InstanceHolder.of(this);
        InstanceBinder lookupInstance = new InstanceBinder(this.lookupBinding, self, 0);
        SingleMapper clockMapper = new SingleMapper(module.clockProvider, 6);
        // The RTB renderer combines signalBinding, the event bus, the lookup bound to this
        // registry, and a clock mapper.
        MultiBinder rtbRenderer = new MultiBinder(signalBinding, module.eventBusProvider, lookupInstance, clockMapper, 1);
        this.defaultsA = new ActionBinder(handler, 2);
        Provider firstPartyComposite = ProviderFactory.of(new CompositeProvider(this.lookupBinding,
                this.consentProvider, this.sizeProvider, workExecutor, module.moduleHandle, executorContext,
                this.defaultsA));
        Provider firstPartyAccessor = ProviderFactory.of(new FieldAccessor(this.lookupBinding, workExecutor,
                this.consentProvider, 4));
        // firstPartyFactory is shared: the delay renderer and the first-party banner renderer are
        // both built over this same instance.
        RendererFactory firstPartyFactory = new RendererFactory(self, this.lookupBinding, module.idProvider,
                firstPartyComposite, this.consentProvider, firstPartyAccessor);
        MultiBinder delayRenderer = new MultiBinder(self, firstPartyFactory, this.loaderSet, loggerProvider);
        FieldAccessor firstPartyRenderer = new FieldAccessor((InstanceFactory) this.consentProvider,
                (InstanceFactory) delayRenderer, (Provider) firstPartyFactory, 1);
        LookupAdapter switcherLookup = new LookupAdapter(this.consentProvider, 0);
        LookupLambda recursiveLookup = new LookupLambda(lookupSource, 3);
        // handler2 is wrapped twice, with 1 for the recursive renderer and 0 for the custom
        // renderer.
        EventHandlerBinder consentHandler = new EventHandlerBinder(handler2, 1);
        ListHolder recursiveSession = new ListHolder(sessionProvider, 8);
        AuditHook recursiveAudit = new AuditHook(1, settings);
        CompositeProvider recursiveRenderer = new CompositeProvider(module.appInstance, recursiveLookup,
                consentHandler, recursiveSession, recursiveAudit, this.defaultsA, listenerAction);
        ContextBinder thirdPartyContext = new ContextBinder(this.lookupBinding, workExecutor, self, 0);
        MultiBinder thirdPartyRenderer = new MultiBinder(signalBinding, module.eventBusProvider, module.viewProvider,
                thirdPartyContext, 13);
        // The switcher is built from a consent lookup plus the recursive and third-party
        // renderers, which are also registered under their own names below.
        FieldAccessor rendererSwitcher = new FieldAccessor((InstanceFactory) switcherLookup,
                (InstanceFactory) recursiveRenderer, (Provider) thirdPartyRenderer, 2);
        EventHandlerBinder customHandler = new EventHandlerBinder(handler2, 0);
        ContextSupplier customRenderer = new ContextSupplier(this.lookupBinding, self, signalBinding,
                module.eventBusProvider, customHandler, 10);
        // Renderers looked up by their type names
        MapBuilder rendererMapBuilder = new MapBuilder(7);
        AbstractMap rendererMap = (LinkedHashMap) rendererMapBuilder.map;
        // Keys must stay distinct: a second put with an existing name would replace the earlier
        // renderer in the map.
        rendererMap.put("RtbRendererBanner", rtbRenderer);
        rendererMap.put("FirstPartyRendererBanner", firstPartyRenderer);
        rendererMap.put("RecursiveRendererSwitcher", rendererSwitcher);
        rendererMap.put("ThirdPartyRendererBanner", thirdPartyRenderer);
        rendererMap.put("FirstPartyDelayBannerRenderer", delayRenderer);
        rendererMap.put("CustomRenderer", customRenderer);
        rendererMap.put("RecursiveRendererBanner", recursiveRenderer);
        MapProvider rendererProviders = rendererMapBuilder.build();
        this.messageProvider = ProviderFactory.of(new MapSelector(rendererProviders, 1));
        // The resolver joins signalBinding, session context, loaderSet, contextProvider,
        // messageProvider and the logger.
        RendererResolver rendererResolver = new RendererResolver(signalBinding, sessionContext, this.loaderSet,
                this.contextProvider, this.messageProvider, module.loggerProvider);
        // Built last among the main nodes because it needs requestAssembly, settingSelector and
        // rendererResolver, which rest on nearly every node above.
        this.pathProvider = ProviderFactory.of(new RendererSelector(signalBinding, requestAssembly, settingSelector,
                rendererResolver, 0));
        // Each ValueMapper over adRequestProvider uses a distinct integer: 22, 29 and 25 earlier,
        // then 23, 21, 27, 28 and 26 here and below.
        this.emptyHolder = new ValueMapper(this.adRequestProvider, 23);
        this.valueProvider = new ConstantSupplier(27);
        this.requestMapper = new ProviderMapper(contextPair, 14);
        this.defaultsB = new ValueMapper(this.adRequestProvider, 21);
        // ListHolders over the session provider also use distinct integers: 1 and 8 earlier, then
        // 4, 0, 3, 7, 5 and 6 here and below.
        this.fileSet = new ListHolder(sessionProvider, 4);
        this.statusMapper = new ProviderMapper(contextPair, 13);
        // ValueMappers over executorMapper use 11 and 14 earlier, then 10, 12 and 13 here and
        // below.
        this.zeroHolder = ProviderFactory.of(new ValueMapper(executorMapper, 10));
        this.oneHolder = new ValueMapper(this.adRequestProvider, 27);
        this.intHolder = new ListHolder(sessionProvider, 0);
        this.countMapper = new ProviderMapper(contextPair, 15);
        this.holder = ProviderFactory.of(new ValueMapper(executorMapper, 12));
        this.timerMapper = new ValueMapper(this.adRequestProvider, 28);
        this.countHolder = new ListHolder(sessionProvider, 3);
        // ObjectFactory instances differ only by their integer: 6 and 5 go into the binding
        // entries, while 2, 3, 1 and 0 are exposed as fields.
        this.loaderRequest = new ObjectFactory(2);
        this.configProvider = ProviderFactory.of(new ProviderMapper(contextPair, 16));
        this.stateHolder = ProviderFactory.of(new ValueMapper(executorMapper, 13));
        this.lifecycleProvider = ProviderFactory.of(new ValueMapper(requestPair, 18));
        this.resultProvider = ProviderFactory.of(new SingleMapper(sharedBinding, 4));
        ValueMapper pendingRequest = new ValueMapper(this.adRequestProvider, 26);
        ListHolder pendingSession = new ListHolder(sessionProvider, 7);
        // The pending set has an immutable empty entry list and two collections: pendingRequest,
        // then pendingSession.
        List noPendingEntries = Collections.EMPTY_LIST;
        List pendingCollections = new ArrayList<>(2);
        pendingCollections.add(pendingRequest);
        pendingCollections.add(pendingSession);
        ListPair pendingSet = new ListPair(noPendingEntries, pendingCollections);
        this.accessorProvider = ProviderFactory.of(new SetMapper(pendingSet, 10));
        this.valueSupplier = new ConstantSupplier(29);
        this.defaultsProvider = new ObjectFactory(3);
        // AuditHooks over settings use 0, 1 and 2; hook 1 goes into the recursive renderer, while
        // 0 and 2 are exposed here.
        this.auditHook = new AuditHook(0, settings);
        this.auditReportHook = new AuditHook(2, settings);
        // The only place the ad id client argument is used, combined with adRequestProvider.
        this.adIdMapper = new ValueMapper(adIdClient, this.adRequestProvider);
        this.sessionHolder = new ListHolder(sessionProvider, 5);
        this.sessionSupplier = new ConstantSupplier(sessionProvider);
        ListHolder sessionEntry = new ListHolder(sessionProvider, 6);
        List noSessionEntries = Collections.EMPTY_LIST;
        List sessionCollections = new ArrayList<>(1);
        sessionCollections.add(sessionEntry);
        // Like the pending set, this set has no entries and a single collection, sessionEntry.
        ListPair sessionSet = new ListPair(noSessionEntries, sessionCollections);
        this.sessionSetProvider = ProviderFactory.of(new SetMapper(sessionSet, 6));
        this.dataSource = new ObjectFactory(1);
        this.visibilityProvider = new ObjectFactory(0);
    }
}
