/*
 * Parcelable value holding a version code, a numeric code and a message. writeToParcel writes them
 * as fields 1, 2 and 3 inside one object header, each int with a declared size of 4 bytes. CREATOR
 * is a shared CreatorFactory.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SafeParcelableInfo extends AbstractSafeParcelable {
   public static final Parcelable.Creator<SafeParcelableInfo> CREATOR;
   public final int versionCode;
   public final int code;
   public final String message;

   static {
      CreatorFactory factory = new CreatorFactory(14);
      CREATOR = factory;
   }

   /**
    * Takes the message first, unlike the order of the fields.
    */
   public SafeParcelableInfo(String message, int versionCode, int code) {
      this.versionCode = versionCode;
      this.code = code;
      this.message = message;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      int header = ParcelUtil.beginObjectHeader(parcel, 20293);
      ParcelUtil.writeFieldHeader(parcel, 1, 4);
      parcel.writeInt(this.versionCode);
      ParcelUtil.writeFieldHeader(parcel, 2, 4);
      parcel.writeInt(this.code);
      ParcelUtil.writeString(parcel, 3, this.message);
      ParcelUtil.finishObjectHeader(parcel, header);
   }
}
