/*
 * Supplies a new ActionController, built with fixed HandlerConfig and JobConfig values, each time
 * get is called; createDefault exposes the same construction statically.
 */
package unnamed;

public final class SessionHandlerProvider implements ValueFactory
{
    public final ProviderModule module;

    public SessionHandlerProvider(final ProviderModule module) {
        this.module = module;
    }

    @Override
    public final Object get()
    {
        return SessionHandlerProvider.createDefault();
    }

    public static ActionController createDefault()
    {
        return new ActionController(new HandlerConfig(29), new JobConfig(28));
    }
}
