/*
 * Immutable version value. Equality, hashing and text all use major, minor and micro, and
 * writeToParcel stores them as three int fields in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Version with three parts -- major, minor, and micro version.
 */
public final class VersionTriple extends AbstractSafeParcelable {

    public static final Parcelable.Creator<VersionTriple> CREATOR = new ParcelableCreator(26);
    public final int major;
    public final int minor;
    public final int micro;

    public VersionTriple(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof VersionTriple) {
            VersionTriple other = (VersionTriple) obj;
            // Only another VersionTriple can match, and all three parts must be equal: 1.2.3
            // equals 1.2.3 but not 1.3.2.
            return other.micro == this.micro && other.minor == this.minor && other.major == this.major;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal versions hash alike.
        return Arrays.hashCode(new int[]{this.major, this.minor, this.micro});
    }

    @Override
    public final String toString() {
        int major = this.major;
        int minor = this.minor;
        int microVersion = this.micro;
        // The capacity is the exact length of the text: for 10.2.33 that is 2 + 1 + 1 + 1 + 2 = 7
        // characters.
        StringBuilder sb = new StringBuilder(String.valueOf(major).length() + 1 + String.valueOf(minor).length() + 1
                + String.valueOf(microVersion).length());
        sb.append(major);
        sb.append(".");
        sb.append(minor);
        sb.append(".");
        sb.append(microVersion);
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value from beginObjectHeader is handed to finishObjectHeader after the last field.
        // Each int is preceded by a writeFieldHeader call numbered 1, 2 and 3.
        int header = ParcelUtil.beginObjectHeader(parcel, 20293);
        ParcelUtil.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(major);
        ParcelUtil.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(minor);
        ParcelUtil.writeFieldHeader(parcel, 3, 4);
        parcel.writeInt(micro);
        ParcelUtil.finishObjectHeader(parcel, header);
    }
}
