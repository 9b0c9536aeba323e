/*
 * Stand-in for the fingerprint library's class
 * com.wei.android.lib.fingerprintidentify.base.BaseFingerprint. This is not the library: it holds
 * only the two listener interfaces the app implements. FingerprintIdentify calls them.
 */
package com.wei.android.lib.fingerprintidentify.base;

public abstract class BaseFingerprint {

    /** Receives an exception thrown by the fingerprint framework. */
    public interface FingerprintIdentifyExceptionListener {
        void onCatchException(Throwable exception);
    }

    /** Receives the outcome of one FingerprintIdentify.startIdentify. */
    public interface FingerprintIdentifyListener {
        /** A finger matched. */
        void onSucceed();

        /** A finger did not match; availableTimes attempts are left. */
        void onNotMatch(int availableTimes);

        /** Identification ended without a match; isDeviceLocked is true on a sensor lockout. */
        void onFailed(boolean isDeviceLocked);

        /** Identification could not start because the sensor is locked out. */
        void onStartFailedByDeviceLocked();
    }
}
