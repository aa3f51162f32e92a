/*
 * Holds metadata for one record in a Realm store: the platform origin, SDK label, OS version and
 * device model, a sender-visibility flag and two progress objects. getDefaultJsonMap reads these
 * values from the running device and SDK, defaultData copies them into a new object, and
 * getJsonMap turns an object back into a map for serialising. convertToUiModelObject builds a
 * separate UI model copy and converts each progress object through its own converter when it is
 * present.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.os.Build;
import android.support.annotation.Keep;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.datastore.eslRealmObject;

import io.realm.RealmObject;

import java.util.HashMap;
import java.util.Map;

@Keep
public class Data extends RealmObject {

    private String sdk;

    /**
     * Boxed so it can be null; getJsonMap reports null as true, and defaultData leaves it null.
     */
    private Boolean  senderVisible;

    private String origin;

    private String version;

    private String device;

    private TransactionProgress currentSignerProgress;

    private TransactionProgress overallProgress;

    /**
     * Map keys shared by getJsonMap, getDefaultJsonMap and defaultData, so writing and reading a
     * map use the same names.
     */
    public final static String SDK_KEY = "sdk";
    public final static String SENDER_VISIBLE_KEY = "senderVisible";
    public final static String DEVICE_KEY = "device";
    public final static String VERSION_KEY = "version";
    public final static String ORIGIN_KEY = "origin";

    public String getSdk() {
        return sdk;
    }

    public Data() {

    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public Boolean isSenderVisible() {
        return senderVisible;
    }

    public void setSenderVisible(Boolean senderVisible) {
        this.senderVisible = senderVisible;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public TransactionProgress getCurrentSignerProgress() {
        return currentSignerProgress;
    }

    public void setCurrentSignerProgress(TransactionProgress currentSignerProgress) {
        this.currentSignerProgress = currentSignerProgress;
    }

    public TransactionProgress getOverallProgress() {
        return overallProgress;
    }

    public void setOverallProgress(TransactionProgress overallProgress) {
        this.overallProgress = overallProgress;
    }

    public Boolean getSenderVisible() {
        return senderVisible;
    }

    @Override
    public RealmObject clone() {
        return eslRealmObject.copyObject(this, Data.class);
    }

    /**
     * senderVisible is always present, but origin, sdk, version and device are added only when
     * non-null, so a missing value drops its key rather than writing null. Neither progress object
     * is included. For example, an object from defaultData yields five keys, with senderVisible
     * true.
     */
    Map<String, Object> getJsonMap() {
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put(SENDER_VISIBLE_KEY, isSenderVisible() == null ? true : isSenderVisible());

        if (getOrigin() != null)
            jsonMap.put(ORIGIN_KEY, getOrigin());
        if (getSdk() != null)
            jsonMap.put(SDK_KEY, getSdk());
        if (getVersion() != null)
            jsonMap.put(VERSION_KEY, getVersion());
        if (getDevice() != null)
            jsonMap.put(DEVICE_KEY, getDevice());

        return jsonMap;
    }

    public com.renbedex.sdk.ui.models.Data convertToUiModelObject() {

        com.renbedex.sdk.ui.models.Data _data = new com.renbedex.sdk.ui.models.Data();

        _data.setSdk(getSdk());
        _data.setSenderVisible(isSenderVisible());
        _data.setDevice(getDevice());
        _data.setOrigin(getOrigin());
        _data.setVersion(getVersion());
        // Nested progress is converted only when set, so a null stays null in the UI model instead
        // of throwing.
        _data.setCurrentSignerProgress(getCurrentSignerProgress() == null ? null : getCurrentSignerProgress().convertToUiModelObject());
        _data.setOverallProgress(getOverallProgress() == null ? null : getOverallProgress().convertToUiModelObject());

        return _data;
    }

    /**
     * These are the values for this device and SDK build, for example origin "Android" and sdk
     * "Android " followed by RenbeDex.getInstance().getVersion().
     */
    public static Map<String, Object> getDefaultJsonMap() {
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put(ORIGIN_KEY, "Android");
        jsonMap.put(SDK_KEY, "Android " + RenbeDex.getInstance().getVersion());
        jsonMap.put(VERSION_KEY, Build.VERSION.RELEASE);
        jsonMap.put(DEVICE_KEY, Build.MODEL);

        return jsonMap;
    }

    /**
     * Returns a new object that Realm does not yet manage; the String casts hold because
     * getDefaultJsonMap puts only strings under these four keys.
     */
    public static Data defaultData() {

        Data data = new Data();

        Map<String, Object> jsonMap = Data.getDefaultJsonMap();

        data.setOrigin((String) jsonMap.get(ORIGIN_KEY));
        data.setSdk((String) jsonMap.get(SDK_KEY));
        data.setVersion((String) jsonMap.get(VERSION_KEY));
        data.setDevice((String) jsonMap.get(DEVICE_KEY));

        return data;
    }
}
