/*
 * Static helpers that wrap the support-library fingerprint manager and the per-user lock
 * preferences. fingerPrintAuthenticate starts one authentication session and forwards each
 * callback to the caller's listener. The session's cancellation signal is kept in a shared static
 * field, which cancel ends. The hardware and enrollment checks swallow any failure and report
 * false. The remaining methods read or write the fingerprint-unlock and screen-lock flags in
 * SecurePreference, each keyed by the current user's id.
 */
package com.neusoft.snap.security.screenlock.fingerprint;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.Log;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.security.screenlock.pattern.SecurePreference;

/**
 * 指纹工具类
 */
public final class FingerPrintUtil {

    /**
     * Mirrors the four callbacks of FingerprintManagerCompat.AuthenticationCallback, so callers
     * receive results through one listener type.
     */
    static interface OnCallBackListenr {
        void onAuthenticationError(int errMsgId, CharSequence errString);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);
    }

    private static final String TAG = "FingerPrintUtil";
    /**
     * Signal of the most recent session. It is replaced on each start and set to null by cancel.
     */
    public static CancellationSignal sCancellationSignal;
    public static boolean sFromSelfCancel;

    public static boolean isSupportFingerPrint() {
        boolean isHasFingerPrint = false;
        try {
            // Any Throwable is caught and logged, so the result is false rather than an exception.
            isHasFingerPrint = FingerprintManagerCompat.from(SnapApplication.context).isHardwareDetected();
        } catch (Throwable e) {
            Log.d(TAG, "get fingerprintmanager error or exception occured!");
        }
        return isHasFingerPrint;
    }

    public static boolean hasGotFingerPrint() {
        boolean hasGotFingerPrint = false;
        try {
            // Reports enrolled fingerprints independently of whether hardware was detected;
            // failures also yield false.
            hasGotFingerPrint = FingerprintManagerCompat.from(SnapApplication.context).hasEnrolledFingerprints();
        } catch (Throwable e) {
            Log.d(TAG, "get fingerprintmanager error or exception occured!");
        }
        return hasGotFingerPrint;
    }

    /**
     * 指纹认证的调用方法
     */
    public static void fingerPrintAuthenticate(final OnCallBackListenr listener) {
        FingerprintManagerCompat fingerprintManagerCompat = null;
        try {
            fingerprintManagerCompat = FingerprintManagerCompat.from(SnapApplication.context);
        } catch (Throwable e) {
            // If the manager cannot be obtained, the listener is told of a failed attempt. The
            // authenticate call below then throws inside its catch-all and starts nothing.
            if (listener != null) {
                listener.onAuthenticationFailed();
            }
        }
        CryptoObjectHelper cryptoObjectHelper = null;
        try {
            // Building the crypto object is best effort. On any failure it stays null and
            // authentication runs without one.
            cryptoObjectHelper = new CryptoObjectHelper();
        } catch (Throwable e) {
        }
        FingerprintManagerCompat.CryptoObject cryptoObject = null;
        if (cryptoObjectHelper != null) {
            try {
                cryptoObject = cryptoObjectHelper.buildCryptoObject();
            } catch (Throwable e) {
            }
        }
        // A fresh signal replaces the stored one without cancelling it, so an earlier session has
        // to be ended with cancel first.
        sCancellationSignal = new CancellationSignal();
        try {
            // Flags 0 and a null handler are passed. Each callback is forwarded only when a
            // listener was given.
            fingerprintManagerCompat.authenticate(cryptoObject, 0,
                    sCancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            if (listener != null) {
                                listener.onAuthenticationError(errMsgId, errString);
                            }
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            if (listener != null) {
                                listener.onAuthenticationFailed();
                            }
                        }

                        @Override
                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                            if (listener != null) {
                                listener.onAuthenticationHelp(helpMsgId, helpString);
                            }
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                            if (listener != null) {
                                listener.onAuthenticationSucceeded(result);
                            }
                        }
                    }, null);
        } catch (Throwable e) {
        }
    }

    public static boolean hasStartedFingerPrint() {
        // Every flag here and below is stored under the current user's id, so each signed-in user
        // has a separate set of values.
        String userId = UserProfileManager.getInstance().getCurrentUserId();
        boolean isValid = SecurePreference.getHasStartedFingerPrint(userId);
        return isValid;
    }

    public static void setFingerPrintState(boolean flag) {
        String userId = UserProfileManager.getInstance().getCurrentUserId();
        SecurePreference.setStartedFingerPrint(userId, flag);
    }

    public static void setScreenLockState(boolean flag) {
        String userId = UserProfileManager.getInstance().getCurrentUserId();
        SecurePreference.setScreenLockState(userId, flag);
    }

    public static boolean hasSetScreenLock() {
        String userId = UserProfileManager.getInstance().getCurrentUserId();
        boolean isValid = SecurePreference.getHasSetScreenLock(userId);
        return isValid;
    }


    /**
     * 判断是否第一次设置密码
     */
    public static boolean firstSetScreenLock() {
        String userId = UserProfileManager.getInstance().getCurrentUserId();
        boolean isFirstSet = SecurePreference.getFirstSetScreenLock(userId);
        return isFirstSet;
    }

    /**
     * 设置是否是第一次启动屏幕锁
     *
     * @param flag 是否是第一次设置
     */
    public static void setFirstSetScreenLockState(boolean flag) {
        String userId = UserProfileManager.getInstance().getCurrentUserId();
        SecurePreference.setFirstSetScreenLock(userId, flag);
    }

    public static void cancel() {
        // Does nothing when no session was started or when it is already cancelled. Otherwise it
        // cancels the session and clears the field, so a second call has no effect.
        if (sCancellationSignal != null) {
            if (!sCancellationSignal.isCanceled()) {
                sCancellationSignal.cancel();
                sCancellationSignal = null;
            }
        }
    }
}
