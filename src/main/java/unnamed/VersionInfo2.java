/*
 * Parcelable version record. Its name is either passed in or built from the major and minor
 * numbers plus a suffix of 0 for debug and 1 otherwise. writeToParcel frames the fields as
 * numbered entries 2 to 6.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class VersionInfo2 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<VersionInfo2> CREATOR = new MultiParcelCreator(6);
    public final String name;
    public final boolean debug;
    public final int major;
    public final int minor;
    public final boolean testMode;

    public VersionInfo2(int major, int minor, int revision, boolean debug, boolean testMode) {
        this(buildName(major, minor, debug), major, minor, debug, testMode);
    }

    // Builds the version name from both numbers and the debug flag.
    private static String buildName(int major, int minor, boolean debug) {
        String suffix = debug ? "0" : "1";
        // The 12-character prefix plus a dot makes 13, and a dot plus the one-character suffix
        // makes 2. Major 3 and minor 5 give 1 + 13 + 1 + 2 = 17.
        StringBuilder sb = new StringBuilder(String.valueOf(major).length() + 13 + String.valueOf(minor).length() + 2);
        StringBuilders.appendParts(sb, "afma-sdk-a-v", major, ".", minor);
        return StringUtils.appendAndBuild(sb, ".", suffix);
    }

    public VersionInfo2(int major, int minor, boolean debug) {
        this(major, minor, 0, debug, false);
    }

    public VersionInfo2(String name, int major, int minor, boolean debug, boolean testMode) {
        this.name = name;
        this.major = major;
        this.minor = minor;
        this.debug = debug;
        this.testMode = testMode;
    }

    public static VersionInfo2 createDefault() {
        // The same number serves as major and minor, with debug on and testMode off.
        return new VersionInfo2(12451000, 12451000, true);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // finishObjectHeader needs the returned start position to close the object.
        int start = ParcelUtil.beginObjectHeader(parcel, 20293);
        ParcelUtil.writeString(parcel, 2, this.name);
        ParcelUtil.writeFieldHeader(parcel, 3, 4);
        parcel.writeInt(this.major);
        ParcelUtil.writeFieldHeader(parcel, 4, 4);
        parcel.writeInt(this.minor);
        ParcelUtil.writeFieldHeader(parcel, 5, 4);
        parcel.writeInt(this.debug ? 1 : 0);
        ParcelUtil.writeFieldHeader(parcel, 6, 4);
        parcel.writeInt(this.testMode ? 1 : 0);
        ParcelUtil.finishObjectHeader(parcel, start);
    }
}
