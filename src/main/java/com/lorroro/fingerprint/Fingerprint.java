/*
 * Wraps Android's FingerprintManager as a process-wide singleton and forwards each authentication
 * callback to native methods. init, run from the constructor, keeps a manager and a
 * CancellationSignal only when the API level, the hardware and the enrolled fingerprints allow it.
 * Otherwise the manager is left null, which scannerAvailable treats as unavailable. authenticate
 * starts a scan with this object as the callback and no crypto object, and cancelAuthentication
 * cancels the current signal. Logging goes to a natively created Logger, or to Logcat when none
 * exists.
 */
package com.lorroro.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

import com.lorroro.jni.Logger;

import org.qtproject.qt5.android.bindings.QtActivity;

@TargetApi(Build.VERSION_CODES.M)
public class Fingerprint extends FingerprintManager.AuthenticationCallback {

    private static final String LOG_TAG = "Fingerprint.java";

    /**
     * Holds the first instance; later instance() calls return it and ignore their activity
     * argument.
     */
    private static Fingerprint s_instance = null;

    private Logger m_logger = null;

    private CancellationSignal mCancellationSignal = null;
    private FingerprintManager fingerprintManager = null;
    private Context mContext;
    private QtActivity mActivity;

    Fingerprint(QtActivity activity)
    {
        System.out.println("android fingerprint: Fingerprint::Fingerprint(QtActivity)");
        mContext = activity;
        mActivity = activity;
        init();
    }

    /**
     * Exceptions from the logger are printed rather than thrown, so logging never interrupts a
     * callback or init.
     */
    private void log(String msg) {
        try {
            if (m_logger != null)
                m_logger.debug(LOG_TAG + " " + msg);
            else
                Log.d(LOG_TAG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Fingerprint instance(QtActivity activity) {
        System.out.println("android fingerprint: Fingerprint::instance()");
        if (s_instance == null)
            s_instance = new Fingerprint(activity);
        return s_instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroyLogger();
        m_logger = null;
    }

    public boolean scannerAvailable(){
        log("android fingerprint: Fingerprint::scannerAvailable()");
        // Re-checks hardware and enrollment on every call, because fingerprints can be removed
        // after init. Returns false whenever init left the manager unset.
        if (fingerprintManager != null && mCancellationSignal != null) {
            if (!fingerprintManager.isHardwareDetected()) {
                log("android fingerprint: hardware not detected");
                return false;
            }
            else if (!fingerprintManager.hasEnrolledFingerprints()) {
                log("android fingerprint: not has enrolled fingerprints");
                return  false;
            }
        }
        else {
            log("android fingerprint: fingerprintManager == null");
            return false;
        }
        return  true;
    }

    public boolean authenticate() {
        log("android fingerprint: Fingerprint::authenticate()");
        if (!scannerAvailable()) {
            return false;
        } else {
            // A null crypto object means the scan only confirms a match and unlocks no key. The
            // flags must be 0, and a null handler leaves the callback thread to the framework
            // default.
            FingerprintManager.CryptoObject mCryptoObject = null;
            fingerprintManager.authenticate(mCryptoObject, mCancellationSignal, 0, this, null);
            return true;
        }
    }

    public boolean cancelAuthentication() {
        log("android fingerprint: Fingerprint::cancelAuthentication()");
        if (!scannerAvailable()) {
            return false;
        }
        else {
            mCancellationSignal.cancel();
            // a cancelled signal stays cancelled, so the next authentication needs a fresh one
            mCancellationSignal = new CancellationSignal();
            return true;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        log("android fingerprint: Fingerprint::onAuthenticationError()");
        // Passes both the system's message and its numeric code on to native code.
        authenticationError(errString.toString(), errMsgId);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        log("android fingerprint: Fingerprint::onAuthenticationHelp()");
        // The help text and id are dropped, so native code only learns that a hint was issued.
        authenticationHelp();
    }

    @Override
    public void onAuthenticationFailed() {
        log("android fingerprint: Fingerprint::onAuthenticationFailed()");
        // Called for a finger that is read but not recognised. Scanning continues after it, so
        // this can fire several times during one authenticate call.
        authenticationFail("Authentication failed");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        log("android fingerprint: Fingerprint::onAuthenticationSucceeded()");
        // The result object is not forwarded; native code is only told that a match occurred.
        authenticationSuccess();
    }

    private void init(){
        // The logger is created first so that every later step in init can log through it.
        m_logger = createLogger();

        log("Fingerprint.init()");
        try {
            // Returns before FingerprintManager is touched on API levels below M, where that class
            // is not available.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                log("android fingerprint: fingerprint manager can't inited");
                return;
            }
            fingerprintManager = (FingerprintManager)mContext.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager == null) {
                log("android fingerprint: Can't get FINGERPRINT_SERVICE");
                return;
            }
            if (!fingerprintManager.isHardwareDetected()) {
                // Nulling the manager on each failed check makes scannerAvailable, and therefore
                // authenticate and cancelAuthentication, return false.
                fingerprintManager = null;
                log("android fingerprint: Device doesn't support fingerprint authentication");
                return;
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                fingerprintManager = null;
                log("android fingerprint: User hasn't enrolled any fingerprints to authenticate with");
                return;
            }
            // The signal is created only after every check passes, so a usable manager always
            // comes with a signal.
            mCancellationSignal = new CancellationSignal();
        }
        catch (Exception e) {
            // Any exception during setup also leaves the scanner reported as unavailable.
            fingerprintManager = null;
            log("android fingerprint: Exception");
            e.printStackTrace();
        }
        log("android fingerprint: fingerprint manager inited");
    }

    private native Logger createLogger() ;
    private native void destroyLogger() ;
    private native void authenticationSuccess();
    private native void authenticationCancel();
    private native void authenticationHelp();
    private native void authenticationError(String errMsg, int errMsgId);
    private native void authenticationFail(String errMsg);
}
