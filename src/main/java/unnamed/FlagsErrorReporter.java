/*
 * Binder stub that handles only transaction code 1: it reports a FlagsUninitializedException
 * through the global exception reporter, writes a no-exception reply and returns true. Any other
 * code returns false.
 */
package unnamed;

import android.os.Parcel;

public final class FlagsErrorReporter extends BinderStubBase {
    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2) {
        if (i != 1) {
            return false;
        }
        AppGlobals.instance.exceptionReporter.report("FlagsAccessedBeforeInitialized", new FlagsUninitializedException("Flags were accessed before initialized."));
        parcel2.writeNoException();
        return true;
    }

    public FlagsErrorReporter(String str) {
        super(str);
    }
}
