/*
 * Encrypts app data with AES in CBC mode under a key built from the SDK's client encryption key
 * and the device's Android ID. Every cipher comes from getCipher, which derives the same
 * 32-character key through encryptionKey on each call, so data written on one device or under one
 * client key can be read back only with the same pair. encrypt and decrypt rewrite a whole file in
 * place. secureSave and secureRead store a serialized object in the app's private files, encrypted
 * in two layers, and must be used as a pair.
 */
package com.renbedex.sdk.backend.datastore;

import android.content.Context;
import android.provider.Settings;

import com.renbedex.sdk.RenbeDex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;

public class Security {
	private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
	private static final String keyAlgorithm = "AES";
	/**
	 * IV given to every cipher this class builds, for encryption and decryption alike.
	 */
	private static byte[] ivBytes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final boolean DISABLE_SECURITY = false;
	
	/**
	 * Appended to the key material when client key plus device id is shorter than 32 characters.
	 */
	static final String SALT = "<SALT_PLACEHOLDER>";

	/**
	 * Android ID from secure settings; encryptionKey replaces a null result with a fixed default.
	 */
	private static String getDeviceId() {
		return Settings.Secure.getString(RenbeDex.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Builds a new cipher on each call, set up for encryptMode with the derived key and the shared
	 * IV; since the key is derived again each time, a change to the client key or device id
	 * between encrypting and decrypting gives a different key.
	 */
	private static Cipher getCipher(int encryptMode) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

		byte[] keyBytes = getEncryptionKey();
		IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, keyAlgorithm);
		Cipher cipher = Cipher.getInstance(cipherTransformation);
		cipher.init(encryptMode, keySpec, ivSpec);
		return cipher;

	}

	/**
	 * Reads the whole file into memory and overwrites it with the ciphertext, which PKCS5 padding
	 * makes 1 to 16 bytes longer (a 20-byte file becomes 32 bytes); exceptions reach the caller,
	 * and encrypting an already encrypted file adds a second layer that needs two decrypt calls.
	 */
	public static void encrypt(File file) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
		byte[] text = FileUtils.readFileToByteArray(file);
		byte[] cipherText = cipher.doFinal(text);
		FileUtils.writeByteArrayToFile(file, cipherText);
	}

	/**
	 * Reverses encrypt in place without rethrowing: a BadPaddingException, as from a different key
	 * or data encrypt did not produce, is ignored and leaves the file untouched, and other
	 * exceptions are only printed.
	 */
	public static void decrypt(File file) {
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
			byte[] text = FileUtils.readFileToByteArray(file);
			byte[] decryptedText = cipher.doFinal(text);
			FileUtils.writeByteArrayToFile(file, decryptedText);
		} catch (BadPaddingException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * AES accepts 16, 24 or 32 bytes, so 32 single-byte characters give a 256-bit key, while any
	 * multi-byte character makes the array longer and cipher init then fails.
	 */
	private static byte[] getEncryptionKey() throws UnsupportedEncodingException {
		String key = encryptionKey();
		return key.getBytes("UTF-8");
	}

	// Derives a 32-character key by sampling the combined client key and device id at a fixed step
	private static String encryptionKey( ) {
		String clientId = RenbeDex.getInstance().getEncryptionKey() == null ? "" : RenbeDex.getInstance().getEncryptionKey();
		String deviceId = getDeviceId() == null ? "<DEFAULT_KEY_PLACEHOLDER>" : getDeviceId();
		StringBuilder result = new StringBuilder("");
		String keystr = clientId + deviceId;
		// If the material is still under 32 characters after the salt, the step below falls back
		// to 3.713.
		if (keystr.length() < 32) {
			keystr = keystr + Security.SALT;
		}
		// Example: 64 characters give step 2.0 and start index 21 (integer division 64/3), so the
		// key takes characters 21, 23, ... 63, then wraps through the modulo to 1, 3, ... 19.
		float step = (float) keystr.length() / 32;
		if (step < 1)
			step = 3.713F;
		float index = keystr.length() / 3;

		int length = 32;
		for (int i = 0; i < length; i++) {

			int intIndex = (int) index;
			result.append(keystr.charAt(intIndex % keystr.length()));

			index = index + step;

		}

		return result.toString();
	}

	/**
	 * Reads an object written by secureSave: the stream layer decrypts the bytes into a serialized
	 * SealedObject, which is then unsealed with the same cipher. Any failure, a missing file
	 * included, returns null, so null means absent or unreadable.
	 */
	static Object secureRead(String filename) {
		CipherInputStream cipherInputStream = null;
		ObjectInputStream objectInputStream = null;
		FileInputStream inputStream = null;
		Object object = null;
		try {
			Cipher cipher;
			inputStream = RenbeDex.getApplicationContext().openFileInput(filename);
			// Create the cipher
			cipher = getCipher(Cipher.DECRYPT_MODE);

			// Read SealedObject from file and de-serialize it
			cipherInputStream = new CipherInputStream(inputStream, cipher);
			objectInputStream = new ObjectInputStream(cipherInputStream);

			SealedObject sealedObject = (SealedObject) objectInputStream.readObject();

			// Unseal the object
			object = sealedObject.getObject(cipher);
		} catch (Exception e) {
			return null;
		} finally {
			// inputStream is closed on its own because objectInputStream stays null when a step
			// before it fails.
			try {
				if (inputStream != null)
					inputStream.close();
				if (objectInputStream != null)
					objectInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return object;

	}

	/**
	 * Writes object to a private app file, replacing any existing content: it is sealed with the
	 * cipher, and the serialized SealedObject is encrypted again as it passes through a
	 * CipherOutputStream. The object must be Serializable; that failure, like any other, is
	 * printed and not reported to the caller.
	 */
	static void secureSave(Object object, String filename) {
		FileOutputStream outputStream = null;
		try {
			outputStream = RenbeDex.getApplicationContext().openFileOutput(filename, Context.MODE_PRIVATE);
			// Create the cipher
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);

			// Seal the object and store it
			SealedObject sealedObject = new SealedObject((Serializable) object, cipher);

			// Save the SealedObject to a file
			CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(cipherOutputStream);
			objectOutputStream.writeObject(sealedObject);
			// Closing the object stream flushes the cipher stream's final padded block; without it
			// the file would end short and secureRead could not read it.
			objectOutputStream.close();
			if (outputStream != null)
				outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
