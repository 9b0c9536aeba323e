/*
 * Stand-in for the fingerprint library's class
 * com.wei.android.lib.fingerprintidentify.FingerprintIdentify. This is not the library: it is a
 * small replacement over the framework's android.hardware.fingerprint.FingerprintManager (API 23
 * and up; below that there is no fingerprint hardware to report). Only the members the app calls
 * are here.
 */
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {

    private final BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;

    public FingerprintIdentify(Context context,
            BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                fingerprintManager =
                        (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            } catch (Throwable e) {
                exceptionListener.onCatchException(e);
            }
        }
    }

    /** Whether the device has fingerprint hardware. */
    public boolean isHardwareEnable() {
        if (fingerprintManager == null) {
            return false;
        }
        try {
            return fingerprintManager.isHardwareDetected();
        } catch (Throwable e) {
            exceptionListener.onCatchException(e);
            return false;
        }
    }

    /** Whether at least one fingerprint is enrolled. */
    public boolean isRegisteredFingerprint() {
        if (fingerprintManager == null) {
            return false;
        }
        try {
            return fingerprintManager.hasEnrolledFingerprints();
        } catch (Throwable e) {
            exceptionListener.onCatchException(e);
            return false;
        }
    }

    /** Hardware present and a fingerprint enrolled. */
    public boolean isFingerprintEnable() {
        return isHardwareEnable() && isRegisteredFingerprint();
    }

    /**
     * Starts listening for a finger. A match calls onSucceed. Each mismatch calls onNotMatch with
     * the attempts left; the mismatch that leaves none cancels the identification and calls
     * onFailed(false). A sensor lockout calls onFailed(true), and any other error that ends the
     * identification calls onFailed(false). Only one identification runs at a time.
     */
    public void startIdentify(final int maxAvailableTimes,
            final BaseFingerprint.FingerprintIdentifyListener listener) {
        cancelIdentify();
        if (!isFingerprintEnable()) {
            listener.onFailed(false);
            return;
        }
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        try {
            fingerprintManager.authenticate(null, signal, 0,
                    new FingerprintManager.AuthenticationCallback() {
                        private int failedTimes;

                        @Override
                        public void onAuthenticationSucceeded(
                                FingerprintManager.AuthenticationResult result) {
                            listener.onSucceed();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            failedTimes++;
                            int availableTimes = maxAvailableTimes - failedTimes;
                            if (availableTimes > 0) {
                                listener.onNotMatch(availableTimes);
                            } else {
                                signal.cancel();
                                listener.onFailed(false);
                            }
                        }

                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            // The error that follows our own cancel is not a failure.
                            if (signal.isCanceled()) {
                                return;
                            }
                            boolean lockout = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                                    || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                            listener.onFailed(lockout);
                        }
                    }, null);
        } catch (Throwable e) {
            exceptionListener.onCatchException(e);
        }
    }

    /** Stops a running identification; no callback follows. */
    public void cancelIdentify() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
