package com.renbedex.app.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Wraps fingerprint authentication around an AES key in the Android Key Store that can only be
 * used after the user authenticates. Below API 23 availability checks return false and
 * authentication does nothing.
 */
public class FingerPrintHelper
{
    /**
     * Every callback goes through a weak reference, so it is silently dropped once the listener
     * has been collected.
     */
    public interface FingerPrintHelperListener
    {
        void fingerprintHelper_errorOccurred(FingerPrintHelper fingerPrintHelper, @Nullable String errorString);
        void fingerprintHelper_helpStringAvailable(FingerPrintHelper fingerPrintHelper, String helpString);
        void fingerprintHelper_authenticationSucceeded(FingerPrintHelper fingerPrintHelper);
        void fingerprintHelper_authenticationFailed(FingerPrintHelper fingerPrintHelper);
        void fingerprintHelper_onPermissionResult(FingerPrintHelper fingerPrintHelper, boolean granted);
    }

    /**
     * The activity must pass this same code back through onRequestPermissionResult; results with
     * other codes are ignored.
     */
    public static final int FINGERPRINT_PERMISSION_REQUEST_CODE = 1000001;
    /** Alias for our key in the Android Key Store */
    private static final String KEY_NAME = "com.vasco.renbeDex.android.app.FingerPrintHelper.key";

    /**
     * Held weakly so the helper does not keep the listener (often an activity) alive.
     */
    private WeakReference<FingerPrintHelperListener> listener;
    private Context context;
    /**
     * Stays null below API 23; every use is guarded by an SDK check.
     */
    private FingerprintManager fingerprintManager;
    /** Key Store needed to access the key */
    private KeyStore keyStore;
    /** Cipher initialised with the key from the Android Key Store */
    private Cipher cipher;
    /** Signal for the running authentication session, null when none is running */
    private CancellationSignal cancellationSignal;

    public FingerPrintHelper(Context context)
    {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        }
    }

    public void setListener(FingerPrintHelperListener listener)
    {
        // Replaces any earlier listener.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Below API 23 the permission check reports true but hardware detection reports false, so the
     * result is false.
     */
    public boolean isFingerprintAuthenticationAvailable()
    {
        // When API is < 23, support for fingerprints in Android native does not exist.
        boolean isAvailable = this.isFingerprintPermissionGranted() &&
                this.isHardwareDetected() &&
                this.hasEnrolledFingerprints();

        return isAvailable;
    }

    public boolean isFingerprintPermissionGranted()
    {
        // In case User is using a device with api < 23 there is no need for permissions.
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            isGranted = context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
        }

        return isGranted;
    }

    /**
     * Below API 23 the listener is called synchronously with granted = true, before this method
     * returns.
     */
    public void requestFingerprintPermission(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[] { Manifest.permission.USE_FINGERPRINT },
                    FINGERPRINT_PERMISSION_REQUEST_CODE);
        }
        else
        {
            // In case the User runs on a device with Android API < 23,
            // there is no neeed for permissions, and thus we directly
            // notify the listener.
            if (this.listener != null && this.listener.get() != null)
            {
                this.listener.get().fingerprintHelper_onPermissionResult(this, true);
            }
        }
    }

    /**
     * Must be forwarded from the activity's permission callback, because the result is delivered
     * to the activity, not to this helper.
     */
    public void onRequestPermissionResult(
            int requestCode,
            String permissions[],
            int[] grantResults)
    {
        switch (requestCode)
        {
            case FINGERPRINT_PERMISSION_REQUEST_CODE:
            {
                // An empty result means the request was cancelled
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (this.listener != null && this.listener.get() != null)
                {
                    this.listener.get().fingerprintHelper_onPermissionResult(this, granted);
                }
                break;
            }
        }
    }

    /**
     * The key must be generated before cipherInit, which reads the key store opened by
     * generateKey. Either step failing reports errorOccurred with a null string.
     */
    public void startFingerprintAuthentication()
    {
        // Fingerprints are only supported in Android API >= 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return;
        }

        // End any session that is still running before starting a new one
        this.stopFingerprintAuthentication();

        // Generate the key needed for authenticating Cipher from Android Key Store
        if (!this.generateKey())
        {
            if (this.listener != null && this.listener.get() != null)
            {
                this.listener.get().fingerprintHelper_errorOccurred(this, null);
            }
            return;
        }

        // Initialize the Cipher Object
        if (!this.cipherInit())
        {
            if (this.listener != null && this.listener.get() != null)
            {
                this.listener.get().fingerprintHelper_errorOccurred(this, null);
            }
            return;
        }

        // Initialize the CryptoObject provided by the FingerPrintManager
        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

        // Authenticate usage of cryptoObject in FingerPrint Poped up panel
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(
                cryptoObject,
                cancellationSignal,
                0,
                new FingerprintManager.AuthenticationCallback()
                {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString)
                    {
                        super.onAuthenticationError(errorCode, errString);
                        if (FingerPrintHelper.this.listener != null && FingerPrintHelper.this.listener.get() != null)
                        {
                            // Called once when scanning stops for good, for example on lockout or
                            // cancellation.
                            FingerPrintHelper.this.listener.get().fingerprintHelper_errorOccurred(FingerPrintHelper.this, errString.toString());
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString)
                    {
                        super.onAuthenticationHelp(helpCode, helpString);
                        if (FingerPrintHelper.this.listener != null && FingerPrintHelper.this.listener.get() != null)
                        {
                            FingerPrintHelper.this.listener.get().fingerprintHelper_helpStringAvailable(FingerPrintHelper.this, helpString.toString());
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
                    {
                        super.onAuthenticationSucceeded(result);
                        if (FingerPrintHelper.this.listener != null && FingerPrintHelper.this.listener.get() != null)
                        {
                            FingerPrintHelper.this.listener.get().fingerprintHelper_authenticationSucceeded(FingerPrintHelper.this);
                        }
                    }

                    // A finger was read but not recognised; scanning continues, so success or
                    // error may still follow.
                    @Override
                    public void onAuthenticationFailed()
                    {
                        super.onAuthenticationFailed();
                        if (FingerPrintHelper.this.listener != null && FingerPrintHelper.this.listener.get() != null)
                        {
                            FingerPrintHelper.this.listener.get().fingerprintHelper_authenticationFailed(FingerPrintHelper.this);
                        }
                    }
                },
                null);
    }

    /**
     * Stops the running authentication session, if any. FingerprintDialog calls it when it is
     * detached; startFingerprintAuthentication starts a fresh session.
     */
    public void stopFingerprintAuthentication()
    {
        if (cancellationSignal != null)
        {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    // Utility Methods //

    public boolean isHardwareDetected()
    {
        // Below API 23 fingerprintManager is null, so this guard must come before the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return fingerprintManager.isHardwareDetected();
        }
        else
        {
            return false;
        }
    }

    public boolean hasEnrolledFingerprints()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return fingerprintManager.hasEnrolledFingerprints();
        }
        else
        {
            return false;
        }
    }

    /**
     * Generates a symmetric AES key in the Android Security Key Store.
     * @return True if the key was generated else false
     */
    private boolean generateKey()
    {
        //AndroidKeyStore is a container used to store keys on a android device.
        //Its benefit is that it takes away the pain of storing keys manually
        //in a file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return false;
        }

        try
        {
            // Kept in a field so cipherInit reuses the same store.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        }
        catch (Exception e)
        {
            return false;
        }

        //We need a KeyGenerator with the instance of AndroidKeyStore algorithm.
        KeyGenerator keyGenerator;
        try
        {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        }
        catch (Exception e)
        {
            return false;
        }

        if (keyGenerator == null)
        {
            return false;
        }

        // Generating under the same alias replaces any existing key, so every authentication
        // starts with a fresh key.
        try
        {
            //Load the key store
            keyStore.load(null);

            //Initialise an empty key builder with defining tye purposes for which we plan to use this key.
            //The KeyGenParameterSpec builder class allows developers to specify which a key can be used
            //for and what restrictions are imposed.
            keyGenerator.init(new KeyGenParameterSpec.Builder(
                    KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    //The key is used in CBC block mode.
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    //This property allows us to use the key only after the user authenticates successfully.
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            //Generate key
            keyGenerator.generateKey();
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * The transformation must match the block mode and padding in the key spec, or init fails.
     * Returns false on any failure, leaving cipher possibly assigned but uninitialised.
     */
    private boolean cipherInit()
    {
        //The Cipher class provides the functionality of a cryptographic cipher for encryption and decryption.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return false;
        }

        // Initialise Cipher instance
        try
        {
            // Builds "AES/CBC/PKCS7Padding" from the same constants used in generateKey.
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        }
        catch (Exception e)
        {
            return false;
        }


        SecretKey secretKey;
        // Null when generateKey was never called or failed while opening the store.
        if (keyStore == null)
        {
            return false;
        }
        // Init can throw when the key has been permanently invalidated, for example after a new
        // fingerprint is enrolled; that case also returns false.
        try
        {
            // Load the key store
            keyStore.load(null);
            // Obtain the previously saved key
            secretKey = (SecretKey) keyStore.getKey(KEY_NAME, null);
            // Inititalise the Cipher with the key (to authenticate it)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }
}
