package com.renbedex.sdk.backend.datastore;

import android.support.annotation.Keep;
import android.util.Log;

import com.renbedex.sdk.RenbeDex;

/**
 * A manager class for object persistence of various object types.
 * <p>
 *     This class contains methods to store object and primitive type (boolean) objects, using app private area of the device's internal memory.
 *     Beside storing objects and primitive types, this class contains keys to various objects, for fetching object, using object keys.
 * </p>
 */
@Keep
public class ObjectPersistentManager {

    /**
     * deleteObject passes the key straight to Context.deleteFile, so keys are used as file names
     * and must not contain path separators.
     */
    public static final String KEY_CEREMONY = "com.esl.settings.ceremony";
    public static final String KEY_CONSENT_DESCRIPTION = "com.esl.sdk.ConsentDescription";
    public static final String KEY_CONSENT_NAME = "com.esl.sdk.ConsentName";
    public static final String KEY_CONSENT_ID = "com.esl.sdk.ConsentId";
    public static final String KEY_CONSENT_DOWNLOAD_WAS_ATTEMPTED = "com.esl.sdk.ConsentFlagExists";
    public static final String KEY_IDENTITY = "com.esl.sdk.KeyIdentity";
    public static final String KEY_TEMP_TRANSACTIONS_ID_MAP = "com.esl.sdk.TempTrxIcMap";
    public static final String KEY_DESIGNER_FIELD_SETTINGS = "com.esl.sdk.DesigerFieldSettings";

    /**
     * Stores an object in app internal storage, using provided key
     * <p>
     *     Stores an object in the app's internal private memory, using the provided key.
     * </p>
     *
     * @param object Object to be stored.
     * @param key Key of the object. This key can be used to retrieve the saved object
     * @return A boolean indicating if the operation was successful.
     */
    public static boolean storeObject(Object object, String key){
        // Every failure is printed and reported only as false; no exception reaches the caller.
        try {
            Security.secureSave(object, key);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches an object from app internal storage, using provided key
     * <p>
     *     Fetches an object from the app's internal private memory, using the provided key.
     * </p>
     *
     * @param key Key of the object to be fetched.
     * @return Object fetched. Null if not found
     */
    public static Object getObject(String key){
        // Any read failure, including a key that was never stored, gives null.
        Object object = null;
        try {
            object = Security.secureRead(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Stores a boolean type object in app internal storage, using provided key
     * <p>
     *     Stores a boolean value in the app's internal private memory, using the provided key.
     * </p>
     *
     * @param bool Boolean object to be stored.
     * @param key Key of the object. This key can be used to retrieve the saved object
     * @return A boolean indicating if the operation was successful.
     */
    public static boolean storeBoolean(boolean bool, String key){
        // Boxed so the stored object is a Boolean, which getBoolean casts back.
        Boolean boxed = bool;
        try {
            Security.secureSave(boxed, key);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches a boolean type object from app internal storage, using provided key
     * <p>
     *     Fetches a boolean type object from the app's internal private memory, using the provided key.
     * </p>
     *
     * @param key Key of the object to be fetched.
     * @return Value of the boolean type object fetched or false if not found.
     */
    public static boolean getBoolean(String key){
        // A key holding a non-Boolean object throws ClassCastException here. A missing key and a
        // stored false both return false.
        Boolean obj = (Boolean) getObject(key);
        if(obj == null) {
            return false;
        }else {
            return obj.booleanValue();
        }
    }

    /**
     * Deletes an object from persistent storage, using provided key
     * <p>
     *     Deletes an object from the app's internal private memory, using the provided key.
     * </p>
     * @param key Key of the object to be deleted
     */
    public static void deleteObject(String key){
        // The result is only logged, so deleting a key that does not exist is silent.
        boolean wasDeleted = RenbeDex.getApplicationContext().deleteFile(key);
        Log.d("SDK", "file delete " + wasDeleted);
    }
}
