/*
 * Wires a graph of provider factories once, at construction, from the registry's shared providers
 * and the two modules, and exposes two results, primaryProvider and secondaryProvider. Nodes are
 * built bottom-up: each local exists before any factory that takes it. Many nodes, such as
 * scopeBinding, requestContext, executor and executedRequestSignals, are handed to several
 * consumers, which therefore share one instance. Signal sources are gathered into
 * SetProviderFactory objects, each taking a list of single providers and a list of collection
 * providers. Those sets flow through aggregating and set-backed factories into the two exposed
 * fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class ProviderGraph {

    public final Provider2 primaryProvider;
    public final Provider2 secondaryProvider;

    public ProviderGraph(final ProviderRegistry registry, final ComponentModule module, final RequestScopeModule scopeModule) {
        final ContextProvider context = registry.contextProvider;
        // Several factory classes recur with the same dependencies and differ only in their
        // trailing integer. For example, five ContextScopedFactory nodes are built on context
        // alone, with 19, 20, 23, 25 and 29, so that number is all that tells them apart.
        final ContextScopedFactory contextFactory = new ContextScopedFactory(context, 19);
        // moduleDefaults, moduleSettings and moduleOverrides all come from the same module through
        // ModuleBindingFactory, with indices 0, 1 and 2. Each one is passed through
        // Provider2.memoize on its own.
        final Provider2 moduleDefaults = Provider2.memoize(new ModuleBindingFactory(module, 0));
        final Provider2 timestamps = Provider2.memoize(TimestampFactory.INSTANCE);
        final ApplicationInfoProvider applicationInfo = registry.applicationInfoProvider;
        // The casts to TypedProvider and BaseProvider only match the constructor's declared
        // parameter types. They do not change the objects passed.
        final Provider2 baseSignals = Provider2.memoize(new FiveDependencyFactory(context, (TypedProvider) contextFactory, (TypedProvider) applicationInfo, (BaseProvider) moduleDefaults, timestamps, 8));
        final Provider2 signalsConfig = Provider2.memoize(SignalsConfigFactory.INSTANCE);
        final Provider2 rendererConfig = Provider2.memoize(RendererConfigFactory.INSTANCE);
        final int mapFactoryCount = MapProviderFactory.instanceCount;
        // configByKey is a LinkedHashMap, so SIGNALS and RENDERER keep this insertion order inside
        // configMap.
        final LinkedHashMap configByKey = SharedFactories.newLinkedHashMap(2);
        configByKey.put(ComponentKey.SIGNALS, signalsConfig);
        configByKey.put(ComponentKey.RENDERER, rendererConfig);
        final MapProviderFactory configMap = new MapProviderFactory(configByKey);
        // Pairs the base signals with the keyed configuration map. Through configuredSignalSet,
        // the result becomes one of the collection entries of requestSignalSet.
        final LinkedPairFactory configuredSignals = new LinkedPairFactory(baseSignals, configMap, 20);
        final Provider2 configuredSignalSet = Provider2.memoize(new IndexFirstFactory(18, configuredSignals));
        // scopeBinding is built once from scopeModule and then passed to more than fifteen
        // factories below, including requestContext, deviceConfig, flagState and deviceState. All
        // of them depend on this one object.
        final ScopeBinding scopeBinding = new ScopeBinding(scopeModule);
        final Provider2 scopedRequest = Provider2.memoize(new ScopeBindingFactory(scopeBinding, 2));
        final Provider2 moduleSettings = Provider2.memoize(new ModuleBindingFactory(module, 1));
        // requestContext is reused by aggregatedRequest, assembledSignal, requestStats and
        // requestLogging, so changing its eight inputs affects all four branches.
        final Provider2 requestContext = Provider2.memoize(new EightDependencyFactory(registry.contextProvider, registry.loggingProvider, registry.deviceInfoProvider, scopeBinding, scopedRequest, moduleSettings, registry.requestInfoProvider, registry.paramsProvider));
        final int setFactoryCount = SetProviderFactory.instanceCount;
        // These two single providers make up defaultSignalSet, which has no collection providers.
        final List defaultSignals = new ArrayList<>(2);
        final List noCollections = Collections.EMPTY_LIST;
        defaultSignals.add(SharedFactories.defaultProvider);
        defaultSignals.add(EmptySignalFactory.INSTANCE);
        final SetProviderFactory defaultSignalSet = new SetProviderFactory(defaultSignals, noCollections);
        final Provider2 config = registry.configProvider;
        final Provider2 aggregatedRequest = Provider2.memoize(new AggregatingFactory(requestContext, defaultSignalSet, config));
        final Provider2 mappedRequest = Provider2.memoize(new AggregateMappingFactory(aggregatedRequest, 19));
        final Provider2 storedValues = Provider2.memoize(new DualDependencyFactory(registry.storageProvider, registry.instanceProvider, 4));
        final DerivedValueFactory storedValueSet = new DerivedValueFactory(storedValues, 0);
        final Provider2 staticValues = Provider2.memoize(StaticValueFactory.INSTANCE);
        final ContextScopedFactory contextDetails = new ContextScopedFactory(registry.contextProvider, 23);
        final LinkedPairFactory timedDetails = new LinkedPairFactory(contextDetails, registry.clockProvider, 25);
        final LinkedPairFactory scheduledDetails = new LinkedPairFactory(timedDetails, registry.schedulerProvider, 27);
        final LinkedPairFactory combinedDetails = new LinkedPairFactory(staticValues, scheduledDetails, 28);
        final Provider2 detailsSet = Provider2.memoize(new IndexFirstFactory(20, combinedDetails));
        // The adds below interleave two lists, and each list keeps its own order. requestProviders
        // ends up as mappedRequest then detailsSet, and requestCollections as configuredSignalSet
        // then storedValueSet.
        final List requestProviders = new ArrayList<>(2);
        final List requestCollections = new ArrayList<>(2);
        requestCollections.add(configuredSignalSet);
        requestProviders.add(mappedRequest);
        requestCollections.add(storedValueSet);
        requestProviders.add(detailsSet);
        final SetProviderFactory requestSignalSet = new SetProviderFactory(requestProviders, requestCollections);
        final SetBackedFactory requestSignals = new SetBackedFactory(requestSignalSet, 25);
        final Provider2 executor = registry.executorProvider;
        // The same executedRequestSignals instance is consumed by joinedSignals, assembledRequest
        // and secondaryProvider.
        final Provider2 executedRequestSignals = Provider2.memoize(new ExecutorSignalFactory(executor, requestSignals));
        final ContextScopedFactory contextState = new ContextScopedFactory(context, 20);
        final ContextScopedFactory packageState = new ContextScopedFactory(registry.packageInfoProvider, 22);
        // environmentState gathers the context, version, package, package manager and preference
        // providers. combinedState then joins it with the executor and contextState, and
        // stateFactory wraps that result. stateFactory feeds only secondaryProvider.
        final FiveDependencyFactory environmentState = new FiveDependencyFactory((BaseProvider) context, (BaseProvider) registry.versionInfoProvider, (BaseProvider) packageState, (BaseProvider) registry.packageManagerProvider, (BaseProvider) registry.preferencesProvider, 9);
        final CombinedTripleFactory combinedState = new CombinedTripleFactory(executor, contextState, environmentState, 13);
        final IndexFirstFactory stateFactory = new IndexFirstFactory(0, combinedState);
        final Provider2 scopedContext = Provider2.memoize(new LinkedPairFactory(scopeModule, context, 9));
        final Provider2 joinedSignals = Provider2.memoize(new JoinedPairFactory(executedRequestSignals, scopedContext, 11));
        final Provider2 identifiers = registry.identifierProvider;
        final Provider2 buildInfo = registry.buildInfoProvider;
        // Most signal nodes from here on wrap a source factory in ExecutorSignalFactory, together
        // with the shared executor and a distinct integer.
        final ExecutorSignalFactory identifierSignal = new ExecutorSignalFactory(new FourDependencyFactory(identifiers, scopeBinding, context, buildInfo), executor, 0);
        final ExecutorSignalFactory contextSignal = new ExecutorSignalFactory(new SignalSourceFactory(context, 6), executor, 10);
        final Provider2 location = registry.locationProvider;
        final ExecutorSignalFactory locationSignal = new ExecutorSignalFactory(new TripleSignalFactory(location, registry.sessionProvider, registry.permissionProvider, 1), executor, 1);
        final ExecutorSignalFactory contextDetailSignal = new ExecutorSignalFactory(new SignalSourceFactory(context, 2), executor, 5);
        final Provider2 signalSettings = registry.signalSettingsProvider;
        final TripleSignalFactory storageSignal = new TripleSignalFactory(registry.storageSignalModule, registry.storageSignalProvider, signalSettings, 5);
        final ModuleSignalFactory networkSignal = new ModuleSignalFactory(registry.networkSignalModule, registry.networkSignalProvider, signalSettings, executor, 2);
        final ModuleSignalFactory displaySignal = new ModuleSignalFactory(registry.displaySignalModule, registry.displaySignalProvider, signalSettings, executor, 4);
        final DualDependencyFactory identifierValueSignal = new DualDependencyFactory(identifiers, executor, 8);
        final ModuleSignalFactory audioSignal = new ModuleSignalFactory(registry.audioSignalModule, registry.audioSignalProvider, signalSettings, executor, 5);
        final DualDependencyFactory screenSignal = new DualDependencyFactory(registry.screenProvider, executor, 7);
        final TripleSignalFactory connectivitySignal = new TripleSignalFactory(registry.connectivityProvider, signalSettings, executor, 4);
        final ExecutorSignalFactory powerSignal = new ExecutorSignalFactory(new SignalSourceFactory(registry.powerProvider, 7), executor, 11);
        final ExecutorSignalFactory timezoneSignal = new ExecutorSignalFactory(new DualDependencyFactory(registry.timezoneProvider, context, 9), executor, 13);
        final SignalSourceFactory executorSignal = new SignalSourceFactory(executor, 1);
        final ExecutorSignalFactory inputSignal = new ExecutorSignalFactory(new SignalSourceFactory(registry.inputProvider, 5), executor, 9);
        final ModuleSignalFactory batterySignal = new ModuleSignalFactory(registry.batterySignalModule, registry.batterySignalProvider, signalSettings, executor, 0);
        final ExecutorSignalFactory contextExtraSignal = new ExecutorSignalFactory(new SignalSourceFactory(context, 8), executor, 14);
        final ExecutorSignalFactory instanceSignal = new ExecutorSignalFactory(new InstanceBackedFactory(InstanceProvider.DEFAULT, 2), executor, 3);
        final ExecutorSignalFactory adRequestSignal = new ExecutorSignalFactory(new TripleDependencyFactory(registry.adRequestProvider, scopeBinding, moduleSettings, 2), executor, 4);
        final SignalSourceFactory executorSignalSet = new SignalSourceFactory(executor, 0);
        final ExecutorSignalFactory uiSignal = new ExecutorSignalFactory(new SignalSourceFactory(registry.uiProvider, 4), executor, 8);
        final ExecutorSignalFactory scopeSignal = new ExecutorSignalFactory(new ScopeBindingFactory(scopeBinding, 4), executor, 7);
        final LinkedPairFactory trackingSignal = new LinkedPairFactory(new ScopedPairFactory(scopeBinding, registry.trackingProvider, 1), executor, 29);
        final TripleSignalFactory localeSignal = new TripleSignalFactory(registry.localeSignalModule, registry.localeSignalProvider, signalSettings, 3);
        final ExecutorSignalFactory applicationSignal = new ExecutorSignalFactory(new TripleDependencyFactory(context, scopeBinding, applicationInfo, 4), executor, 12);
        final ModuleSignalFactory memorySignal = new ModuleSignalFactory(registry.memorySignalModule, registry.memorySignalProvider, signalSettings, executor, 1);
        final ExecutorSignalFactory contextSignalSet = new ExecutorSignalFactory(new SignalSourceFactory(context, 3), context, 6);
        final ModuleSignalFactory telephonySignal = new ModuleSignalFactory(registry.telephonySignalModule, registry.telephonySignalProvider, signalSettings, executor, 3);
        final ExecutorSignalFactory contextScopedSignal = new ExecutorSignalFactory(new ContextScopedFactory(context, 29), executor, 2);
        final DeviceInfoProvider deviceInfo = registry.deviceInfoProvider;
        final Provider2 deviceConfig = Provider2.memoize(new TripleDependencyFactory(config, deviceInfo, scopeBinding));
        // The one memoized deviceConfigPair reaches assembledSignal twice: once directly and once
        // through forwardedDeviceConfig.
        final Provider2 deviceConfigPair = Provider2.memoize(new ProviderPairFactory((BaseProvider) config, deviceConfig, 1));
        final ForwardingFactory forwardedDeviceConfig = new ForwardingFactory(deviceConfigPair, 13);
        final Provider2 contextDeviceInfo = Provider2.memoize(new DualDependencyFactory(context, deviceInfo, 11));
        final Provider2 experiments = registry.experimentProvider;
        final NineDependencyFactory assembledSignal = new NineDependencyFactory(context, forwardedDeviceConfig, registry.userAgentProvider, deviceConfigPair, contextDeviceInfo, scopeBinding, requestContext, registry.flagsProvider, experiments);
        final TripleDependencyFactory experimentSignal = new TripleDependencyFactory(config, scopeBinding, experiments, 1);
        final Provider2 moduleOverrides = Provider2.memoize(new ModuleBindingFactory(module, 2));
        final ContextScopedFactory moduleOverridesSignal = new ContextScopedFactory(moduleOverrides, 28);
        final IndexFirstFactory scopeModuleSignal = new IndexFirstFactory(21, new ScopeModuleFactory(scopeModule, 0));
        final InstanceBackedFactory defaultInstanceSignal = new InstanceBackedFactory(InstanceProvider.DEFAULT, 3);
        final ScopedPairFactory scopedDeviceSignal = new ScopedPairFactory(scopeBinding, deviceInfo, 2);
        final Provider2 requestExperiments = Provider2.memoize(new FourDependencyFactory(registry.requestInfoProvider, context, scopeBinding, experiments));
        final ProviderPairFactory requestExperimentSignal = new ProviderPairFactory(requestExperiments, (BaseProvider) executor, 12);
        final Provider2 locationDetails = Provider2.memoize(new ContextScopedFactory(location, 26));
        final EightDependencyFactory taskSignal = new EightDependencyFactory(executor, moduleSettings, registry.taskProvider, scopedContext, scopeBinding, locationDetails, location, registry.viewProvider);
        final DerivedValueFactory scopedRequestSignal = new DerivedValueFactory(scopedRequest, 10);
        final TripleSignalFactory buildSignal = new TripleSignalFactory(context, buildInfo, executor, 2);
        final ContextScopedFactory contextValues = new ContextScopedFactory(context, 25);
        final SixDependencyFactory schedulerSignal = new SixDependencyFactory(registry.schedulerProvider, context, executor, contextValues, scopeBinding, applicationInfo);
        // The 39 and 2 passed here match the number of addProvider and addCollectionProvider calls
        // that follow. Adding or removing a signal leaves one of these counts out of step until it
        // is updated.
        final SetFactoryBuilder signalSetBuilder = new SetFactoryBuilder(39, 2);
        signalSetBuilder.addProvider(identifierSignal);
        signalSetBuilder.addProvider(contextSignal);
        signalSetBuilder.addProvider(locationSignal);
        signalSetBuilder.addProvider(contextDetailSignal);
        signalSetBuilder.addProvider(storageSignal);
        signalSetBuilder.addProvider(networkSignal);
        signalSetBuilder.addProvider(displaySignal);
        signalSetBuilder.addProvider(identifierValueSignal);
        signalSetBuilder.addProvider(audioSignal);
        signalSetBuilder.addProvider(screenSignal);
        signalSetBuilder.addProvider(connectivitySignal);
        signalSetBuilder.addProvider(powerSignal);
        signalSetBuilder.addProvider(timezoneSignal);
        signalSetBuilder.addProvider(executorSignal);
        signalSetBuilder.addProvider(inputSignal);
        signalSetBuilder.addProvider(batterySignal);
        signalSetBuilder.addProvider(contextExtraSignal);
        signalSetBuilder.addProvider(instanceSignal);
        signalSetBuilder.addProvider(adRequestSignal);
        // executorSignalSet and contextSignalSet are the only entries added as collection
        // providers. Every other entry goes in through addProvider.
        signalSetBuilder.addCollectionProvider(executorSignalSet);
        signalSetBuilder.addProvider(uiSignal);
        signalSetBuilder.addProvider(scopeSignal);
        signalSetBuilder.addProvider(trackingSignal);
        signalSetBuilder.addProvider(localeSignal);
        signalSetBuilder.addProvider(applicationSignal);
        signalSetBuilder.addProvider(memorySignal);
        signalSetBuilder.addCollectionProvider(contextSignalSet);
        signalSetBuilder.addProvider(telephonySignal);
        signalSetBuilder.addProvider(contextScopedSignal);
        signalSetBuilder.addProvider(assembledSignal);
        signalSetBuilder.addProvider(experimentSignal);
        signalSetBuilder.addProvider(moduleOverridesSignal);
        signalSetBuilder.addProvider(scopeModuleSignal);
        signalSetBuilder.addProvider(defaultInstanceSignal);
        signalSetBuilder.addProvider(scopedDeviceSignal);
        signalSetBuilder.addProvider(requestExperimentSignal);
        // The registry's provider joins the set exactly as supplied, with no executor wrapper.
        signalSetBuilder.addProvider(registry.extraSignalProvider);
        signalSetBuilder.addProvider(taskSignal);
        signalSetBuilder.addProvider(scopedRequestSignal);
        signalSetBuilder.addProvider(buildSignal);
        signalSetBuilder.addProvider(schedulerSignal);
        final SetProviderFactory signalSet = signalSetBuilder.build();
        // primaryProvider must be assigned before collectedSignals is built, because that factory
        // takes it as its third dependency. The same memoized instance is therefore both exposed
        // and consumed inside the graph.
        this.primaryProvider = Provider2.memoize(new SignalSourceFactory(registry.preferencesProvider, 12));
        final AggregatingFactory collectedSignals = new AggregatingFactory(registry.contextProvider, signalSet, this.primaryProvider);
        // flagState is wrapped into flagStateSet, which is the only collection of a set with no
        // single providers. SetBackedFactory then turns that set into flagSignals for
        // assembledRequest.
        final Provider2 flagState = Provider2.memoize(new SwitchingQuadFactory(config, registry.flagsProvider, scopeBinding, scopedRequest, 6));
        final Provider2 flagStateSet = Provider2.memoize(new SingletonWrapperFactory(flagState, 22));
        final List flagProviders = Collections.EMPTY_LIST;
        final List flagCollections = new ArrayList<>(1);
        flagCollections.add(flagStateSet);
        final SetProviderFactory flagSignalSet = new SetProviderFactory(flagProviders, flagCollections);
        final Provider2 flagSignals = Provider2.memoize(new SetBackedFactory(flagSignalSet, 16));
        final SchedulerProvider scheduler = registry.schedulerProvider;
        // Gathers the request-level nodes built above, including executedRequestSignals,
        // joinedSignals, collectedSignals and flagSignals. It also takes the shared timestamps and
        // contextFactory nodes that baseSignals uses.
        final ElevenDependencyFactory assembledRequest = new ElevenDependencyFactory(executedRequestSignals, (BaseProvider) applicationInfo, (BaseProvider) registry.installProvider, contextFactory, (BaseProvider) registry.jsonProvider, joinedSignals, (BaseProvider) scheduler, timestamps, collectedSignals, scopeBinding, flagSignals);
        final Provider2 requestStats = Provider2.memoize(new TripleFactory(requestContext, registry.statsProvider, scopedRequest));
        final Provider2 requestStatsSet = Provider2.memoize(new SingletonWrapperFactory(requestStats, 0));
        // stateContext is the same registry.contextProvider held in context. The five nodes built
        // below enter stateSignalSet as single providers, in the order they are added.
        final ContextProvider stateContext = registry.contextProvider;
        final Provider2 deviceState = Provider2.memoize(new SevenDependencyFactory(stateContext, scopeBinding, applicationInfo, scheduler, registry.sessionProvider, registry.preferencesProvider, registry.uiProvider));
        final Provider2 forwardedDeviceState = Provider2.memoize(new ForwardingFactory(deviceState, 11));
        final Provider2 deviceStateValues = Provider2.memoize(new ContextScopedFactory(registry.deviceStateProvider, 16));
        final Provider2 requestLogging = Provider2.memoize(new SwitchingTripleFactory(requestContext, registry.loggingProvider, stateContext, 1));
        final Provider2 mappedRequestLogging = Provider2.memoize(new AggregateMappingFactory(requestLogging, 18));
        final Provider2 memoryInfo = Provider2.memoize(new DualDependencyFactory(stateContext, registry.memoryInfoProvider, 5));
        final Provider2 memoryInfoValues = Provider2.memoize(new DerivedValueFactory(memoryInfo, 6));
        final List stateProviders = new ArrayList<>(5);
        final List stateCollections = Collections.EMPTY_LIST;
        stateProviders.add(requestStatsSet);
        stateProviders.add(forwardedDeviceState);
        stateProviders.add(deviceStateValues);
        stateProviders.add(mappedRequestLogging);
        stateProviders.add(memoryInfoValues);
        final SetProviderFactory stateSignalSet = new SetProviderFactory(stateProviders, stateCollections);
        final Provider2 stateSignals = Provider2.memoize(new SetBackedFactory(stateSignalSet, 23));
        // secondaryProvider joins the four top-level branches: executedRequestSignals,
        // stateFactory, assembledRequest and stateSignals. primaryProvider reaches it only through
        // collectedSignals inside assembledRequest.
        this.secondaryProvider = Provider2.memoize(new SwitchingQuadFactory(executedRequestSignals, stateFactory, assembledRequest, stateSignals, 0));
    }
}
