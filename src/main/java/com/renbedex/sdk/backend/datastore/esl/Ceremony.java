/*
 * Holds the settings for a signing ceremony as a Realm-stored object and turns them into two other
 * shapes: a key/value request map and a separate UI model. The constructor gives every field a
 * default. As a result, an object built by the JSON converter in this package keeps those defaults
 * for any key the JSON lacks. Apart from the inPerson pair, the getters and setters are
 * package-private. Code outside this package therefore reaches the other settings through the
 * converter, the request map or the UI model.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.eslRealmObject;
import com.renbedex.sdk.backend.network.Reachability;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Class object to save Ceremony info
 */
@Keep
public class Ceremony extends RealmObject {

    /**
     * The decline and opt-out controls form two groups. Each group has a button flag, an "other"
     * flag and a list of reasons. The reasons are wrapped as RealmString so Realm can store them
     * as a list of objects.
     */
    private boolean declineButton;
    private boolean disableDeclineOther;
    private RealmList<RealmString> declineReasons;
    private boolean optOutButton;
    private boolean disableOptOutOther;
    private RealmList<RealmString> optOutReasons;

    /**
     * Display and flow toggles. The constructor sets all of them to false, so one is true only
     * after the converter or a setter turns it on.
     */
    private boolean disableDownloadForUncompletedPackage;
    private boolean disableFirstInPersonAffidavit;
    private boolean disableInPersonAffidavit;
    private boolean disableSecondInPersonAffidavit;
    private boolean hideCaptureText;
    private boolean hideLanguageDropdown;
    private boolean hidePackageOwnerInPerson;
    private boolean hideWatermark;
    /**
     * Starts at 3 in the constructor. No range check is made here, so zero or a negative value
     * passes unchanged into the map, the JSON and the UI model.
     */
    private int maxAuthFailsAllowed;
    private boolean inPerson;
    private boolean enforceCaptureSignature;

    /**
     * Sets every default explicitly: both buttons on, maxAuthFailsAllowed 3 and every other flag
     * off. Both reason lists start empty rather than null, which the JSON serializer depends on
     * when it iterates them.
     */
    public Ceremony() {
        setDeclineButton(true);
        setDisableDeclineOther(false);
        setDisableDownloadForUncompletedPackage(false);
        setDisableFirstInPersonAffidavit(false);
        setDisableInPersonAffidavit(false);
        setDisableOptOutOther(false);
        setDisableSecondInPersonAffidavit(false);
        setHideCaptureText(false);
        setHideLanguageDropdown(false);
        setHidePackageOwnerInPerson(false);
        setHideWatermark(false);
        setInPerson(false);
        setMaxAuthFailsAllowed(3);
        setOptOutButton(true);
        setEnforceCaptureSignature(false);
        setDeclineReasons(new RealmList<>());
        setOptOutReasons(new RealmList<>());
    }

    boolean isDeclineButton() {
        return this.declineButton;
    }

    boolean isDisableDeclineOther() {
        return this.disableDeclineOther;
    }

    boolean isDisableDownloadForUncompletedPackage() {
        return disableDownloadForUncompletedPackage;
    }

    boolean isDisableFirstInPersonAffidavit() {
        return disableFirstInPersonAffidavit;
    }

    boolean isDisableInPersonAffidavit() {
        return disableInPersonAffidavit;
    }

    boolean isDisableOptOutOther() {
        return disableOptOutOther;
    }

    boolean isDisableSecondInPersonAffidavit() {
        return disableSecondInPersonAffidavit;
    }

    boolean isHideCaptureText() {
        return hideCaptureText;
    }

    boolean isHideLanguageDropdown() {
        return hideLanguageDropdown;
    }

    boolean isHidePackageOwnerInPerson() {
        return hidePackageOwnerInPerson;
    }

    boolean isHideWatermark() {
        return hideWatermark;
    }

    int getMaxAuthFailsAllowed() {
        return maxAuthFailsAllowed;
    }

    boolean isOptOutButton() {
        return this.optOutButton;
    }

    /**
     * Public, unlike the other accessors, so code outside this package can read and set inPerson
     * directly.
     */
    public boolean isInPerson() {
        return inPerson;
    }

    RealmList<RealmString> getDeclineReasons() {
        return declineReasons;
    }

    RealmList<RealmString> getOptOutReasons() {
        return optOutReasons;
    }

    boolean isEnforceCaptureSignature() {
        return enforceCaptureSignature;
    }

    void setDeclineButton(boolean declineButton) {
        this.declineButton = declineButton;
    }

    void setDisableDeclineOther(boolean disableDeclineOther) {
        this.disableDeclineOther = disableDeclineOther;
    }

    void setDisableDownloadForUncompletedPackage(boolean disableDownloadForUncompletedPackage) {
        this.disableDownloadForUncompletedPackage = disableDownloadForUncompletedPackage;
    }

    void setDisableFirstInPersonAffidavit(boolean disableFirstInPersonAffidavit) {
        this.disableFirstInPersonAffidavit = disableFirstInPersonAffidavit;
    }

    void setDisableInPersonAffidavit(boolean disableInPersonAffidavit) {
        this.disableInPersonAffidavit = disableInPersonAffidavit;
    }

    void setDisableOptOutOther(boolean disableOptOutOther) {
        this.disableOptOutOther = disableOptOutOther;
    }

    void setDisableSecondInPersonAffidavit(boolean disableSecondInPersonAffidavit) {
        this.disableSecondInPersonAffidavit = disableSecondInPersonAffidavit;
    }

    void setHideCaptureText(boolean hideCaptureText) {
        this.hideCaptureText = hideCaptureText;
    }

    void setHideLanguageDropdown(boolean hideLanguageDropdown) {
        this.hideLanguageDropdown = hideLanguageDropdown;
    }

    void setHidePackageOwnerInPerson(boolean hidePackageOwnerInPerson) {
        this.hidePackageOwnerInPerson = hidePackageOwnerInPerson;
    }

    void setHideWatermark(boolean hideWatermark) {
        this.hideWatermark = hideWatermark;
    }

    void setMaxAuthFailsAllowed(int maxAuthFailsAllowed) {
        this.maxAuthFailsAllowed = maxAuthFailsAllowed;
    }

    void setOptOutButton(boolean optOutButton) {
        this.optOutButton = optOutButton;
    }

    public void setInPerson(boolean inPerson) {
        this.inPerson = inPerson;
    }

    /**
     * Accepts null. In that case getRequestMap leaves the key out and convertToUiModelObject
     * yields an empty list.
     */
    void setDeclineReasons(RealmList<RealmString> declineReasons) {
        this.declineReasons = declineReasons;
    }

    void setOptOutReasons(RealmList<RealmString> optOutReasons) {
        this.optOutReasons = optOutReasons;
    }

    void setEnforceCaptureSignature(boolean enforceCaptureSignature) {
        this.enforceCaptureSignature = enforceCaptureSignature;
    }

    /**
     * Builds the key/value form of the settings, using the same key names as the JSON converter.
     * When Reachability reports a connection, the map holds only inPerson. Otherwise every flag
     * and maxAuthFailsAllowed follow it. For example, connected with inPerson true gives
     * {inPerson=true}. Offline with defaults gives seventeen entries, two of them the empty reason
     * lists.
     */
    Map<String, Object> getRequestMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("inPerson", isInPerson());
        // Checked after inPerson is stored, so that key is present on both paths.
        if (Reachability.getSharedInstance().isConnected()) {
            return map;
        }
        map.put("enforceCaptureSignature", isEnforceCaptureSignature());
        map.put("declineButton", isDeclineButton());
        map.put("disableDeclineOther", isDisableDeclineOther());
        map.put("optOutButton", isOptOutButton());
        map.put("disableOptOutOther", isDisableOptOutOther());

        map.put("disableDownloadForUncompletedPackage", isDisableDownloadForUncompletedPackage());
        map.put("disableFirstInPersonAffidavit", isDisableFirstInPersonAffidavit());
        map.put("disableInPersonAffidavit", isDisableInPersonAffidavit());
        map.put("disableSecondInPersonAffidavit", isDisableSecondInPersonAffidavit());
        map.put("hideCaptureText", isHideCaptureText());
        map.put("hideLanguageDropdown", isHideLanguageDropdown());
        map.put("hidePackageOwnerInPerson", isHidePackageOwnerInPerson());
        map.put("hideWatermark", isHideWatermark());

        map.put("maxAuthFailsAllowed", getMaxAuthFailsAllowed());
        // The RealmList itself goes into the map, not a list of plain strings as in
        // convertToUiModelObject. A null list leaves the key out.
        if (getDeclineReasons() != null) {
            map.put("declineReasons", getDeclineReasons());
        }
        if (getOptOutReasons() != null) {
            map.put("optOutReasons", getOptOutReasons());
        }

        return map;
    }

    /**
     * Delegates to eslRealmObject.copyObject with Ceremony as the target type and returns the
     * result typed as RealmObject.
     */
    @Override
    public RealmObject clone() {
        return eslRealmObject.copyObject(this, Ceremony.class);
    }

    /**
     * Copies every setting, including maxAuthFailsAllowed and inPerson, into a new UI model
     * object. The two reason lists are flattened to plain strings.
     */
    public com.renbedex.sdk.ui.models.Ceremony convertToUiModelObject() {
        com.renbedex.sdk.ui.models.Ceremony obj = new com.renbedex.sdk.ui.models.Ceremony();
        obj.setDeclineButton(isDeclineButton());
        obj.setDisableDeclineOther(isDisableDeclineOther());
        obj.setOptOutButton(isOptOutButton());
        obj.setDisableOptOutOther(isDisableOptOutOther());
        obj.setDisableDownloadForUncompletedPackage(isDisableDownloadForUncompletedPackage());
        obj.setDisableFirstInPersonAffidavit(isDisableFirstInPersonAffidavit());
        obj.setDisableSecondInPersonAffidavit(isDisableSecondInPersonAffidavit());
        obj.setDisableInPersonAffidavit(isDisableInPersonAffidavit());
        obj.setHideCaptureText(isHideCaptureText());
        obj.setHideLanguageDropdown(isHideLanguageDropdown());
        obj.setHidePackageOwnerInPerson(isHidePackageOwnerInPerson());
        obj.setHideWatermark(isHideWatermark());
        obj.setMaxAuthFailsAllowed(getMaxAuthFailsAllowed());
        obj.setInPerson(isInPerson());
        obj.setEnforceCaptureSignature(isEnforceCaptureSignature());
        // Builds new lists of the RealmString values, so the model never receives the RealmList
        // itself. A null list becomes an empty one: reasons [a, b] give ["a", "b"] and null gives
        // [].
        ArrayList<String> declineReasons = new ArrayList<>();
        if (getDeclineReasons() != null) {
            for (RealmString reason : getDeclineReasons()) {
                declineReasons.add(reason.getValue());
            }
        }
        obj.setDeclineReasons(declineReasons);
        ArrayList<String> optOutReasons = new ArrayList<>();
        if (getOptOutReasons() != null) {
            for (RealmString reason : getOptOutReasons()) {
                optOutReasons.add(reason.getValue());
            }
        }
        obj.setOptOutReasons(optOutReasons);
        return obj;
    }
}
