/*
 * Turns an open-helper configuration into a FrameworkOpenHelper bound to the stored context, and
 * refuses a configuration whose database name is null or empty.
 */
package unnamed;

import android.content.Context;

public final class NoBackupOpenHelperFactory implements OpenHelperFactory {

    public final Context context;

    public NoBackupOpenHelperFactory(Context context) {
        this.context = context;
    }

    @Override
    public final OpenHelper create(OpenHelperConfiguration configuration) {
        String name = (String) configuration.name;
        ConfigFlag callback = (ConfigFlag) configuration.callback;
        // Calling getClass on the callback throws a NullPointerException at once if the
        // configuration has no callback.
        callback.getClass();
        if (name == null || name.length() == 0) {
            ExceptionThrower.throwIllegalArgumentMessage("Must set a non-null database name to a configuration that uses the no backup directory.");
            // This return is reached only if the thrower call above returns normally.
            return null;
        }
        return new FrameworkOpenHelper(context, name, callback, true, true);
    }
}
