/*
 * Wraps platform fingerprint authentication for script callers. One lazily created instance holds
 * the keyguard manager, the fingerprint manager and a single AuthCallback. getAuthStatus maps
 * device state to numeric status codes, authenticate stores the script callback and starts a
 * cancellable scan, and cancelAuthentication stops that scan. AuthCallback turns each platform
 * event into a Message with what 1, the stored callback as obj, and a Bundle holding a status code
 * under key0 and text under key1, then sends it to the main handler. Events that arrive before
 * authenticate has stored a callback are only logged or dropped.
 */
package app.recycler;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Message;

import androidx.core.app.ActivityCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

/**
 * Fingerprint authentication support; results are posted to the JS callback
 * through the main handler.
 */
public final class FingerprintAuth {
    /**
     * Shared instance; the Context from the first getInstance call is the one every later call
     * uses.
     */
    private static FingerprintAuth instance;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private AuthCallback authCallback;
    /**
     * Replaced on each started scan, so only the most recent scan can be cancelled.
     */
    private CancellationSignal cancelSignal;
    /**
     * Set by authenticate and read by AuthCallback on every event; it stays set after a result
     * arrives.
     */
    private Object callback;
    private Context mContext;

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static FingerprintAuth getInstance(Context context) {
        if(instance == null) {
            instance = new FingerprintAuth(context);
        }
        return instance;
    }


    private FingerprintAuth(Context mContext){
        this.mContext = mContext;
        // Either service can come back null on devices without it, which is why the status and
        // authenticate paths check for null.
        keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
        authCallback = new AuthCallback();
    }


    /**
     * This method returns the status of specified authentication mode.
     *
     * @param params
     *            Object Array containing the params 1) authenticationMode
     * @return Object Array of Status.
     */

    public final Object[] getAuthStatus(final Object[] params) {
        // Exactly one argument is accepted; any other count throws to the script.
        if (params == null || params.length != 1) {
            throw new LuaError(
                    "Invalid arguments for getStatusForAuthenticationMode()", 0);
        }

        // Script numbers arrive as Double; only mode 0 is accepted.
        final Double mode = (Double) params[0];
        if (mode.intValue() != 0
                || instance == null) {
            throw new LuaError("Invalid param for getStatusForAuthenticationMode()", 0);
        }

        // 5000 means ready. The checks run in order and the first failure sets the code. For
        // example, hardware present but no secure lock screen gives 5005, even if no fingerprints
        // are enrolled.
        final Object[] ret = { 5000 };
        if (ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED){
            // A missing permission throws instead of returning a status code.
            throw new LuaError("android.permission.USE_FINGERPRINT is not set for this application", 0);
        } else if(instance.fingerprintManager == null || !instance.fingerprintManager.isHardwareDetected()) {
            ret[0] = 5006;
        } else if(instance.keyguardManager == null || !instance.keyguardManager.isKeyguardSecure()){
            ret[0] = 5005;
        } else if(instance.fingerprintManager == null || !instance.fingerprintManager.hasEnrolledFingerprints()) {
            ret[0] = 5007;
        }
        return ret;
    }


    /**
     * This method invokes the authentication process.
     * The result is delivered asynchronously to the callback.
     * @param params
     *            Object Array containing the params 1) authenticationMode
     *            2) callback
     */

    public final void  authenticate(final Object[] params) {
        // Exactly three non-null arguments are required; the first is the mode and the second the
        // callback.
        if (params != null && params.length == 3) {
            if (params[0] == null || params[1] == null || params[2] == null) {
                throw new LuaError(
                        "Invalid arguments for authenticate()", 0);
            }

            if (instance == null) {
                throw new LuaError("Invalid arguments for authenticate()", 0);
            }

            final Double mode = (Double) params[0];
            if (mode.intValue() != 0 || params[1] == null) {
                throw new LuaError("Invalid param for authenticate()", 0);
            }

            // The callback is stored before the permission check, so a call without permission
            // replaces the previous callback but starts no scan.
            callback = params[1];

            if (ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                    && instance.fingerprintManager != null) {
                cancelSignal = new CancellationSignal();
                // No crypto object and no flags are passed; a null handler makes the platform
                // deliver events on the main looper.
                instance.fingerprintManager.authenticate(null, cancelSignal, 0, authCallback, null);
            }
        } else {
            throw new LuaError(
                    "Invalid arguments for authenticate()", 0);
        }

    }


    /**
     * This method cancels the authentication process
     */
    public final void cancelAuthentication() {
        if(instance != null) {
            // Does nothing when no scan was started or the current one is already cancelled.
            if (cancelSignal != null && !cancelSignal.isCanceled()) {
                cancelSignal.cancel();
            }
        }
    }


    public final class AuthCallback extends FingerprintManager.AuthenticationCallback {
        /**
         * Explicit link to the outer instance, whose callback field is read at event time rather
         * than copied here.
         */
        private FingerprintAuth owner = FingerprintAuth.this;

        public AuthCallback() {
        }

        @Override
        public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            KonyApplication.getLogger().log(0, "KonyFingerPrintManager",
                    " onAuthenticationSucceeded() " + result.getCryptoObject());
            if(owner.callback == null) {
                return;
            }

            // Success always reports 5000 with fixed text, whatever crypto object the result
            // holds.
            final Message message = Message.obtain();
            message.what = 1;
            message.obj = owner.callback;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", 5000);
            bundle.putSerializable("key1", "No Error");
            message.setData(bundle);
            KonyMain.getHandler().sendMessage(message);
            return;

        }

        @Override
        public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            KonyApplication.getLogger().log(0, "KonyFingerPrintManager",
                    " onAuthenticationHelp() " + helpMsgId +
                            " -- " + helpString);

            // Only acquisition problems (too fast, too slow, dirty sensor, partial or insufficient
            // image) are forwarded, as 5001 with the platform's help text; other help codes are
            // only logged.
            if(FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST == helpMsgId ||
                    FingerprintManager.FINGERPRINT_ACQUIRED_TOO_SLOW == helpMsgId ||
                    FingerprintManager.FINGERPRINT_ACQUIRED_IMAGER_DIRTY == helpMsgId ||
                    FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL == helpMsgId ||
                    FingerprintManager.FINGERPRINT_ACQUIRED_INSUFFICIENT == helpMsgId) {

                if(owner.callback == null) {
                    return;
                }

                final Message message = Message.obtain();
                message.what = 1;
                message.obj = owner.callback;
                Bundle bundle = new Bundle(2);
                bundle.putSerializable("key0", 5001);
                bundle.putSerializable("key1", helpString.toString());
                message.setData(bundle);
                KonyMain.getHandler().sendMessage(message);
            }
        }

        @Override
        public final void onAuthenticationError(int errMsgId, CharSequence errString) {
            KonyApplication.getLogger().log(0, "KonyFingerPrintManager",
                    " onAuthenticationError() " + errMsgId +
                            " -- " + errString);
            // Unmapped error codes are passed through unchanged
            int errCode = errMsgId;
            // Platform codes are mapped to script codes: a system or user cancel becomes 5002 and
            // a temporary lockout 5004. An unlisted code, such as a hardware error, reaches the
            // callback with its platform value.
            if(FingerprintManager.FINGERPRINT_ERROR_CANCELED == errMsgId ||
                    FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED == errMsgId){
                errCode = 5002;
            } else if(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT == errMsgId) {
                errCode = 5004;
            } else if(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT == errMsgId) {
                errCode = 5011;
            } else if(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT == errMsgId) {
                errCode = 5010;
            } else if(FingerprintManager.FINGERPRINT_ERROR_VENDOR == errMsgId) {
                errCode = 5012;
            }

            if(owner.callback == null) {
                return;
            }

            final Message message = Message.obtain();
            message.what = 1;
            message.obj = owner.callback;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", errCode);
            bundle.putSerializable("key1", errString.toString());
            message.setData(bundle);
            KonyMain.getHandler().sendMessage(message);
        }

        @Override
        public final void onAuthenticationFailed() {
            // A finger that does not match is reported as 5001, the same code as forwarded help
            // hints, but with empty text.
            super.onAuthenticationFailed();

            if(owner.callback == null){
                return;
            }
            final Message message = Message.obtain();
            message.what = 1;
            message.obj = owner.callback;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", 5001);
            bundle.putSerializable("key1", "");
            message.setData(bundle);
            KonyMain.getHandler().sendMessage(message);
        }
    }

}
