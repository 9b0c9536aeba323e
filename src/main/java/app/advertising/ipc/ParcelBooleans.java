package app.advertising.ipc;

import android.os.Parcel;

/**
 * Reads and writes a boolean in a binder Parcel as an int, 1 for true and 0 for false.
 */
public class ParcelBooleans {

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
