/*
 * Client-side stub that turns each AdvertisingIdInterface call into a binder transaction through
 * BinderProxy. Each method gets a token-stamped request parcel, adds any arguments, sends a fixed
 * transaction code, reads the result from the reply and recycles the reply; the request is
 * recycled inside transactAndRead.
 */
package app.advertising.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends BinderProxy implements AdvertisingIdInterface {

    AdvertisingIdServiceProxy(IBinder binder) {
        // The descriptor is written as the interface token of every request, so it must match the
        // name the remote service checks.
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel parcel = newRequestParcel();
        Parcel reply = transactAndRead(1, parcel);
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel parcel = newRequestParcel();
        Parcel reply = transactAndRead(6, parcel);
        boolean result = ParcelBooleans.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean setAdTrackingLimited(boolean limited) throws RemoteException {
        Parcel parcel = newRequestParcel();
        // The flag is written after the interface token, in the order the remote side reads it.
        ParcelBooleans.writeBoolean(parcel, limited);
        Parcel reply = transactAndRead(2, parcel);
        boolean result = ParcelBooleans.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
