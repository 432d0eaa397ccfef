/*
 * Builds a new UiState on each get call, in one of two shapes chosen by index. Index 0 passes a
 * View and an Activity from the view and activity sources. Any other index reads a ViewHandle and
 * a Map from those same two sources. Config, view and activity values are read straight from the
 * sources' instance fields, while settings and options go through get.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public final class UiStateFactory implements ValueFactory {
    public final ConstantSource configProvider;
    public final ValueSource settingsProvider;
    /**
     * Holds a View for index 0 and a ViewHandle otherwise; activityProvider likewise holds an
     * Activity or a Map.
     */
    public final ConstantSource viewProvider;
    public final ConstantSource activityProvider;
    public final ValueSource optionsProvider;
    public final int index;

    /**
     * Settings and options are accepted as CachedSource but stored as the wider ValueSource.
     */
    public UiStateFactory(final ConstantSource configProvider, final CachedSource settingsProvider, final ConstantSource viewProvider, final ConstantSource activityProvider, final CachedSource optionsProvider, final int index) {
        this.index = index;
        this.configProvider = configProvider;
        this.settingsProvider = settingsProvider;
        this.viewProvider = viewProvider;
        this.activityProvider = activityProvider;
        this.optionsProvider = optionsProvider;
    }

    @Override
    public final Object get() {
        final int index = this.index;
        final ValueSource optionsProvider = this.optionsProvider;
        final ConstantSource activityProvider = this.activityProvider;
        final ConstantSource viewProvider = this.viewProvider;
        final ValueSource settingsProvider = this.settingsProvider;
        final ConstantSource configProvider = this.configProvider;
        switch (index) {
            case 0: {
                final UiConfig config = (UiConfig)configProvider.instance;
                final UiSettings settings = (UiSettings)settingsProvider.get();
                final View view = (View)viewProvider.instance;
                final Activity activity = (Activity)activityProvider.instance;
                final Options options = (Options)optionsProvider.get();
                return new UiState(config, settings, view, activity, options);
            }
            default: {
                final UiConfig config = (UiConfig)configProvider.instance;
                final UiSettings settings = (UiSettings)settingsProvider.get();
                // The casts are tied to index, so a source built for the other shape fails here
                // with ClassCastException.
                final ViewHandle viewHandle = (ViewHandle)viewProvider.instance;
                final Map map = (Map)activityProvider.instance;
                final Options options = (Options)optionsProvider.get();
                return new UiState(config, settings, viewHandle, map, options);
            }
        }
    }
}
