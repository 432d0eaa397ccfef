/*
 * Builds an object on each get call, with the kind chosen by index. Index 0 constructs a FileStore
 * from a File, a StoreConfig and Options. Index 1 returns one of two stores, picked by
 * StoreSettings. Any other index builds a KeyedEntry. The sources are read afresh on every call,
 * and nothing is kept between calls.
 */
package unnamed;

import java.io.File;

public final class KeyedProviderFactory implements ValueFactory
{
    /**
     * What each of the three sources holds depends on index: for example, primary yields a File
     * for 0, a Store for 1 and an EntrySource otherwise.
     */
    public final CachedSource primaryProvider;
    public final CachedSource secondaryProvider;
    public final ValueSource optionsProvider;
    public final int index;
    
    /**
     * The last parameter is cast to ValueSource here, so passing anything else fails at
     * construction.
     */
    public KeyedProviderFactory(final CachedSource primaryProvider, final CachedSource secondaryProvider, final Object optionsProvider, final int index) {
        this.index = index;
        this.primaryProvider = primaryProvider;
        this.secondaryProvider = secondaryProvider;
        this.optionsProvider = (ValueSource)optionsProvider;
    }
    
    /**
     * Always index 2. The parameter order is primary, options, secondary, which differs from the
     * other constructor.
     */
    public KeyedProviderFactory(final CachedSource primaryProvider, final CachedSource optionsProvider, final CachedSource secondaryProvider) {
        this.index = 2;
        this.primaryProvider = primaryProvider;
        this.optionsProvider = optionsProvider;
        this.secondaryProvider = secondaryProvider;
    }
    
    @Override
    public final Object get() {
        final int index = this.index;
        final CachedSource secondaryProvider = this.secondaryProvider;
        final ValueSource optionsProvider = this.optionsProvider;
        final CachedSource primaryProvider = this.primaryProvider;
        switch (index) {
            case 0: {
                final File file = (File)primaryProvider.get();
                final StoreConfig storeConfig = (StoreConfig)secondaryProvider.get();
                final Options options = (Options)optionsProvider.get();
                return new FileStore(file, storeConfig, options);
            }
            case 1: {
                // Both sources are wrapped, but get is called only on the wrapper picked by
                // useSecondary.
                final DeferredValue primaryDeferred = CachedSource.defer(primaryProvider);
                final DeferredValue secondaryDeferred = CachedSource.defer(secondaryProvider);
                final Store store = (Store)(((StoreSettings)optionsProvider.get()).useSecondary() ? secondaryDeferred : primaryDeferred).get();
                Checks.ensureNotNull(store);
                return store;
            }
            default: {
                final EntrySource entrySource = (EntrySource)primaryProvider.get();
                final EntryFormat entryFormat = (EntryFormat)optionsProvider.get();
                // In this branch the secondary source supplies the String key.
                final String s = (String)secondaryProvider.get();
                return new KeyedEntry(entrySource, entryFormat, s);
            }
        }
    }
}
