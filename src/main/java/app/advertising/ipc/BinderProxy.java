/*
 * Base for binder client stubs: holds the remote binder and its interface descriptor. Subclasses
 * build a request with newRequestParcel and send it with transactAndRead, which owns the request
 * from then on, while the caller must recycle the reply it gets back.
 */
package app.advertising.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {

    private final IBinder binder;

    private final String descriptor;

    protected BinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    protected final Parcel transactAndRead(int transactionId, Parcel request) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            this.binder.transact(transactionId, request, parcel, 0);
            // Rethrows any exception the remote side wrote into the reply before the caller reads
            // its result.
            parcel.readException();
            return parcel;
        } catch (RuntimeException | RemoteException e) {
            // The reply is recycled only on failure, since on success its ownership passes to the
            // caller.
            parcel.recycle();
            throw e;
        } finally {
            request.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }
}
