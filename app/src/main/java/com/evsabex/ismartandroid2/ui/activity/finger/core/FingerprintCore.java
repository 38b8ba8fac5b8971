/*
 * Wraps the platform fingerprint manager: callers check isSupport and isHasEnrolledFingerprints,
 * set a listener, then call startAuthenticate and later cancelAuthenticate or onDestroy. The
 * cancel field holds the signal of the running attempt and is cleared on success, on an error, on
 * a failed start and on cancel, which is what isAuthenticating reads. The platform's failed and
 * help callbacks both reach onAuthenticateFailed, with 0 for a plain mismatch and the help code
 * otherwise.
 */
package com.evsabex.ismartandroid2.ui.activity.finger.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Fingerprint authentication; results come back on the main thread.
 */
public class FingerprintCore {
    private final FingerprintManager manager;
    private IFingerprintResultListener listener;
    private CancellationSignal cancel;

    public interface IFingerprintResultListener {
        void onAuthenticateSuccess();

        void onStartAuthenticateResult(boolean isSuccess);

        void onAuthenticateFailed(int helpId);

        void onAuthenticateError(int errMsgId);
    }

    public FingerprintCore(Context context) {
        manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * The listener must be set before startAuthenticate, since every callback and the start result
     * call it.
     */
    public void setFingerprintManager(IFingerprintResultListener l) {
        listener = l;
    }

    public boolean isSupport() {
        return manager != null && manager.isHardwareDetected();
    }

    public boolean isHasEnrolledFingerprints() {
        return manager != null && manager.hasEnrolledFingerprints();
    }

    public boolean isAuthenticating() {
        return cancel != null && !cancel.isCanceled();
    }

    public void startAuthenticate() {
        cancel = new CancellationSignal();
        try {
            // No crypto object, zero flags and a null handler are passed. A plain mismatch or a
            // help message keeps the attempt running, so cancel stays set; only success and error
            // end it.
            manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    cancel = null;
                    listener.onAuthenticateSuccess();
                }

                @Override
                public void onAuthenticationFailed() {
                    listener.onAuthenticateFailed(0);
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    listener.onAuthenticateFailed(helpCode);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    cancel = null;
                    listener.onAuthenticateError(errorCode);
                }
            }, null);
            listener.onStartAuthenticateResult(true);
        } catch (RuntimeException e) {
            cancel = null;
            listener.onStartAuthenticateResult(false);
        }
    }

    public void cancelAuthenticate() {
        if (cancel != null) {
            cancel.cancel();
            cancel = null;
        }
    }

    public void onDestroy() {
        cancelAuthenticate();
    }
}
