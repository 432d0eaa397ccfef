package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sync command handed to {@link SyncService#execute(SyncRequest)}: the action and extras of the
 * intent that asked for it (smb_url, syncnotificationreport, ...) and who asked ("manual",
 * "widget", "scheduled", "worker").
 */
public final class SyncRequest implements Parcelable {
    public static final Parcelable.Creator<SyncRequest> CREATOR = new Parcelable.Creator<SyncRequest>() {
        @Override
        public SyncRequest createFromParcel(Parcel parcel) {
            return new SyncRequest(parcel);
        }

        @Override
        public SyncRequest[] newArray(int size) {
            return new SyncRequest[size];
        }
    };
    public final String action;
    public final Bundle extras;
    public final String source;

    /**
     * @param action the intent action, may be null
     * @param extras the command extras, copied
     * @param source who asked for the run
     */
    public SyncRequest(String action, Bundle extras, String source) {
        this.action = action;
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
        this.source = source;
    }

    public SyncRequest(Parcel parcel) {
        this.action = parcel.readString();
        this.source = parcel.readString();
        Bundle bundle = parcel.readBundle(SyncRequest.class.getClassLoader());
        this.extras = bundle == null ? new Bundle() : bundle;
    }

    /**
     * Builds a request from an intent's action and extras.
     * @param intent the intent carrying the sync extras
     * @param source who asked for the run
     * @return the request
     */
    public static SyncRequest fromIntent(Intent intent, String source) {
        return new SyncRequest(intent.getAction(), intent.getExtras(), source);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.action);
        parcel.writeString(this.source);
        parcel.writeBundle(new Bundle(this.extras));
    }
}
