/*
 * Abstract binder stub base for settings callbacks, passing null upward.
 */
package unnamed;

public abstract class BaseSettings extends BinderStubBase implements SettingsCallback {
    public static final int DEFAULT_MODE = 0;

    protected BaseSettings() {
        super(null);
    }
}
