package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Intent and parcel helpers.
 */
public final class ParcelUtil {

    private ParcelUtil() {
    }

    /**
     * Puts sync reports into an intent the way the widget and SyncReportActivity read them:
     * "reports" is the comma-joined rootName of each selection, and with {@code withSelections}
     * each selection is also put as a Serializable extra under its rootName.
     * @param intent the intent to fill
     * @param selections the FileSelections of the run
     * @param withSelections whether the selections themselves go into the intent
     */
    public static void putReports(Intent intent, ArrayList selections, boolean withSelections) {
        StringBuilder names = new StringBuilder();
        for (Object item : selections) {
            FileSelection selection = (FileSelection) item;
            if (selection == null || selection.rootName == null) {
                continue;
            }
            if (names.length() > 0) {
                names.append(",");
            }
            names.append(selection.rootName);
            if (withSelections) {
                intent.putExtra(selection.rootName, selection);
            }
        }
        intent.putExtra("reports", names.toString());
    }

    /**
     * Starts a safe-parcelable object block: writes the header word for {@code id} and a length placeholder.
     * @param parcel the parcel written
     * @param id the block id
     * @return the data position to hand to {@link #finishObjectHeader}
     */
    public static int beginObjectHeader(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Ends a block started by {@link #beginObjectHeader}: fills in its length.
     * @param parcel the parcel written
     * @param start the position returned by beginObjectHeader
     */
    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /**
     * Writes the header word of a field with a fixed size.
     * @param parcel the parcel written
     * @param id the field id
     * @param size the field size in bytes
     */
    public static void writeFieldHeader(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    /**
     * Writes a string field; nothing when the value is null.
     * @param parcel the parcel written
     * @param id the field id
     * @param value the string
     */
    public static void writeString(Parcel parcel, int id, String value) {
        if (value == null) {
            return;
        }
        int start = beginObjectHeader(parcel, id);
        parcel.writeString(value);
        finishObjectHeader(parcel, start);
    }

    /**
     * Writes a list field; nothing when the list is null.
     * @param parcel the parcel written
     * @param id the field id
     * @param list the list
     */
    public static void writeList(Parcel parcel, int id, List list) {
        if (list == null) {
            return;
        }
        int start = beginObjectHeader(parcel, id);
        parcel.writeList(list);
        finishObjectHeader(parcel, start);
    }

    /**
     * Writes a nullable parcelable as a presence flag followed by its content.
     * @param parcel the parcel written
     * @param value the parcelable or null
     */
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    /**
     * Reads a parcelable written by {@link #writeParcelable}.
     * @param parcel the parcel read
     * @param creator the creator of the type
     * @return the object, or null when none was written
     */
    public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }
}
