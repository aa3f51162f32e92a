/*
 * Encrypts and decrypts strings with AES in CBC mode, producing Base64 text that carries a fresh
 * random 16-byte IV ahead of the cipher text. Both directions rebuild the same key from the app's
 * package name and the device's ANDROID_ID, so text decrypts only where both of these match.
 */
package com.renbedex.app.utility;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.renbedex.sdk.RenbeDex;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the stored credentials (UserData): AES/CBC with a key derived from the
 * app's package name and the device id, a random IV put before the cipher text, Base64 text out.
 */
public class AppSecurity {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String plainText) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));

        // A 5-byte input pads to 16 cipher bytes; with the IV in front that makes 32 bytes, or 44
        // Base64 characters.
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText) throws Exception {
        byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Input that decodes to fewer than 16 bytes fails here, when the IV is read.
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
    }

    private static SecretKeySpec key() throws Exception {
        // This is null until a context provider is set, so a call made before that throws on the
        // next line.
        Context context = RenbeDex.getApplicationContext();
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((context.getPackageName() + ":" + deviceId).getBytes("UTF-8"));
        // Only the first 16 of the 32 digest bytes are used, which gives an AES-128 key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
