/*
 * Holds the settings and six service handles given at construction. It answers the base class's
 * settings and time provider requests from the settings object.
 */
package unnamed;

public final class ServiceContext extends AbstractServiceContext {

    public final ServiceSettings settings;
    public final ServiceHandle quotaService;
    public final ServiceHandle fetchService;
    public final ServiceHandle parserService;
    public final ServiceHandle infoService;
    public final ServiceHandle dbService;
    public final ServiceHandle configService;

    /**
     * The parameter order (fetch, parser, quota, info, db, config) differs from the field order,
     * so callers must pass handles in the order listed here.
     */
    public ServiceContext(
            ServiceSettings settings,
            ServiceHandle fetchService,
            ServiceHandle parserService,
            ServiceHandle quotaService,
            ServiceHandle infoService,
            ServiceHandle dbService,
            ServiceHandle configService)
    {
        this.settings = settings;
        this.fetchService = fetchService;
        this.parserService = parserService;
        this.quotaService = quotaService;
        this.infoService = infoService;
        this.dbService = dbService;
        this.configService = configService;
    }

    @Override
    public TimeProvider getTimeProvider() {
        // Reads the time provider from settings on each call.
        return settings.timeProvider;
    }

    @Override
    public SettingsBase getSettings() {
        return settings;
    }
}
