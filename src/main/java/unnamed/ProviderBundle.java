/*
 * Holds twenty-one ValueProvider references. Each time get is called, it asks every provider for a
 * value and passes the results, cast to their service types, into a new ServiceHub. The
 * constructor only stores the providers, so none is queried until get runs. The hub's argument
 * order must match the field order exactly. Whether two calls share service instances depends on
 * what each provider returns, not on this class.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * Creates a {@link ServiceHub} from the values of its providers.
 */
public final class ProviderBundle implements ValueFactory {

    /**
     * Each field feeds the ServiceHub argument at the same position; a provider wired to the wrong
     * slot fails with ClassCastException in get, not at construction.
     */
    public final ValueProvider clientProvider;
    public final ValueProvider sessionProvider;
    public final ValueProvider configProvider;
    public final ValueProvider cacheProvider;
    public final ValueProvider threadPoolProvider;
    /**
     * The executor slot is cast to the plain java.util.concurrent.Executor interface rather than
     * to a service type.
     */
    public final ValueProvider executorProvider;
    public final ValueProvider storageProvider;
    public final ValueProvider networkProvider;
    public final ValueProvider authProvider;
    public final ValueProvider transferProvider;
    public final ValueProvider listenerProvider;
    public final ValueProvider logProvider;
    public final ValueProvider parserProvider;
    public final ValueProvider dispatcherProvider;
    public final ValueProvider resolverProvider;
    public final ValueProvider schedulerProvider;
    public final ValueProvider settingsProvider;
    public final ValueProvider factoryProvider;
    public final ValueProvider registryProvider;
    public final ValueProvider handlerProvider;
    public final ValueProvider helperProvider;

    /**
     * No argument is checked for null; a null provider only surfaces as a NullPointerException
     * when get calls it.
     */
    public ProviderBundle(
            ValueProvider clientProvider,
            ValueProvider sessionProvider,
            ValueProvider configProvider,
            ValueProvider cacheProvider,
            ValueProvider threadPoolProvider,
            ValueProvider executorProvider,
            ValueProvider storageProvider,
            ValueProvider networkProvider,
            ValueProvider authProvider,
            ValueProvider transferProvider,
            ValueProvider listenerProvider,
            ValueProvider logProvider,
            ValueProvider parserProvider,
            ValueProvider dispatcherProvider,
            ValueProvider resolverProvider,
            ValueProvider schedulerProvider,
            ValueProvider settingsProvider,
            ValueProvider factoryProvider,
            ValueProvider registryProvider,
            ValueProvider handlerProvider,
            ValueProvider helperProvider
    ) {
        this.clientProvider = clientProvider;
        this.sessionProvider = sessionProvider;
        this.configProvider = configProvider;
        this.cacheProvider = cacheProvider;
        this.threadPoolProvider = threadPoolProvider;
        this.executorProvider = executorProvider;
        this.storageProvider = storageProvider;
        this.networkProvider = networkProvider;
        this.authProvider = authProvider;
        this.transferProvider = transferProvider;
        this.listenerProvider = listenerProvider;
        this.logProvider = logProvider;
        this.parserProvider = parserProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.resolverProvider = resolverProvider;
        this.schedulerProvider = schedulerProvider;
        this.settingsProvider = settingsProvider;
        this.factoryProvider = factoryProvider;
        this.registryProvider = registryProvider;
        this.handlerProvider = handlerProvider;
        this.helperProvider = helperProvider;
    }

    /**
     * A new hub is built on every call; nothing is cached here.
     */
    @Override
    public final Object get() {
        // Java evaluates arguments left to right, so providers are queried in field order, from
        // clientProvider to helperProvider; if one throws, those after it are not called and no
        // hub is built.
        return new ServiceHub(
                (ClientService) clientProvider.get(),
                (SessionService) sessionProvider.get(),
                (ConfigService) configProvider.get(),
                (CacheService) cacheProvider.get(),
                (ThreadPoolService) threadPoolProvider.get(),
                (Executor) executorProvider.get(),
                (StorageService) storageProvider.get(),
                (NetworkService) networkProvider.get(),
                (AuthService) authProvider.get(),
                (TransferService) transferProvider.get(),
                (ListenerService) listenerProvider.get(),
                (LogService) logProvider.get(),
                (ParserService) parserProvider.get(),
                (DispatcherService) dispatcherProvider.get(),
                (ResolverService) resolverProvider.get(),
                (SchedulerService) schedulerProvider.get(),
                (SettingsService) settingsProvider.get(),
                (FactoryService) factoryProvider.get(),
                (RegistryService) registryProvider.get(),
                (HandlerService) handlerProvider.get(),
                (HelperService) helperProvider.get()
        );
    }
}
