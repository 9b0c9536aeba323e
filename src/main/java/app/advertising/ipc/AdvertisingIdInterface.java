/*
 * Declares the remote calls for reading the advertising identifier and reading or changing its
 * ad-tracking-limit flag.
 */
package app.advertising.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {

    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;

    boolean setAdTrackingLimited(boolean limited) throws RemoteException;
}
