/*
 * Holds ceremony options that turn decline and opt-out controls, in-person affidavits, capture
 * text, the watermark and the language dropdown on or off, and sets how many authentication
 * failures are allowed. The map constructor reads each option by key from a loosely typed map and
 * applies a default when a key is absent or maps to null. The no-argument constructor leaves every
 * field at its Java default: false for the flags, 0 for the limit and null for the lists. Setters
 * let callers change any option after construction.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Keep
public class Ceremony implements Serializable {

    /**
     * Defaults to true in the map constructor, unlike most flags here, so it stays on unless the
     * map sets it to false.
     */
    private boolean declineButton;
    private boolean disableDeclineOther;
    private boolean disableDownloadForUncompletedPackage;
    private boolean disableFirstInPersonAffidavit;
    private boolean disableInPersonAffidavit;
    private boolean disableOptOutOther;
    private boolean disableSecondInPersonAffidavit;
    private boolean hideCaptureText;
    private boolean hideLanguageDropdown;
    private boolean hidePackageOwnerInPerson;
    private boolean showedPackageOwner;
    private boolean hideWatermark;
    /**
     * Read from the map with a double cast and defaulted to 3 there; the no-argument constructor
     * leaves it at 0.
     */
    private double maxAuthFailsAllowed;
    private boolean optOutButton;
    private boolean inPerson;
    /**
     * Filled only through setDeclineReasons, so it is null after either constructor until that
     * setter runs.
     */
    private List<String> declineReasons;
    /**
     * Like declineReasons, set only through its setter and null until then.
     */
    private List<String> optOutReasons;
    private boolean enforceCaptureSignature;


    public Ceremony() {
    }

    /**
     * A missing key and a key mapped to null both fall back to the default. A present value must
     * be a Boolean, or the cast throws ClassCastException. For example, a map holding only
     * declineButton mapped to false gives declineButton false, optOutButton true,
     * maxAuthFailsAllowed 3 and every other flag false.
     */
    public Ceremony(Map<String, Object> map) {
        this.declineButton = map.containsKey("declineButton") && map.get("declineButton") != null ? (Boolean) map.get("declineButton") : true;
        this.disableDeclineOther = map.containsKey("disableDeclineOther") && map.get("disableDeclineOther") != null ? (Boolean) map.get("disableDeclineOther") : false;
        this.disableDownloadForUncompletedPackage = map.containsKey("disableDownloadForUncompletedPackage") && map.get("disableDownloadForUncompletedPackage") != null ? (Boolean) map.get("disableDownloadForUncompletedPackage") : false;
        this.disableFirstInPersonAffidavit = map.containsKey("disableFirstInPersonAffidavit") && map.get("disableFirstInPersonAffidavit") != null ? (Boolean) map.get("disableFirstInPersonAffidavit") : false;
        this.disableInPersonAffidavit = map.containsKey("disableInPersonAffidavit") && map.get("disableInPersonAffidavit") != null ? (Boolean) map.get("disableInPersonAffidavit") : false;
        this.disableOptOutOther = map.containsKey("disableOptOutOther") && map.get("disableOptOutOther") != null ? (Boolean) map.get("disableOptOutOther") : false;
        this.disableSecondInPersonAffidavit = map.containsKey("disableSecondInPersonAffidavit") && map.get("disableSecondInPersonAffidavit") != null ? (Boolean) map.get("disableSecondInPersonAffidavit") : false;
        this.hideCaptureText = map.containsKey("hideCaptureText") && map.get("hideCaptureText") != null ? (Boolean) map.get("hideCaptureText") : false;
        this.hideLanguageDropdown = map.containsKey("hideLanguageDropdown") && map.get("hideLanguageDropdown") != null ? (Boolean) map.get("hideLanguageDropdown") : false;
        this.hidePackageOwnerInPerson = map.containsKey("hidePackageOwnerInPerson") && map.get("hidePackageOwnerInPerson") != null ? (Boolean) map.get("hidePackageOwnerInPerson") : false;
        this.hideWatermark = map.containsKey("hideWatermark") && map.get("hideWatermark") != null ? (Boolean) map.get("hideWatermark") : false;
        this.inPerson = map.containsKey("inPerson") && map.get("inPerson") != null ? (Boolean) map.get("inPerson") : false;
        // The default is applied first and overwritten only when the map holds a non-null value.
        this.maxAuthFailsAllowed = 3; // default
        if (map.containsKey("maxAuthFailsAllowed") && map.get("maxAuthFailsAllowed") != null)
        {
            // The cast unboxes a Double, so a map value of another boxed type such as Integer
            // throws ClassCastException here.
            this.maxAuthFailsAllowed = (double) map.get("maxAuthFailsAllowed");
        }

        // optOutButton shares the true default with declineButton; every other flag defaults to
        // false.
        this.optOutButton = map.containsKey("optOutButton") && map.get("optOutButton") != null ? (Boolean) map.get("optOutButton") : true;
        this.enforceCaptureSignature = map.containsKey("enforceCaptureSignature") && map.get("enforceCaptureSignature") != null ? (Boolean) map.get("enforceCaptureSignature") : false;

    }

    public boolean isDeclineButton() {
        return declineButton;
    }

    public boolean isDisableDeclineOther() {
        return disableDeclineOther;
    }

    public boolean isDisableDownloadForUncompletedPackage() {
        return disableDownloadForUncompletedPackage;
    }

    public boolean isDisableFirstInPersonAffidavit() {
        return disableFirstInPersonAffidavit;
    }

    public boolean isDisableInPersonAffidavit() {
        return disableInPersonAffidavit;
    }

    public boolean isDisableOptOutOther() {
        return disableOptOutOther;
    }

    public boolean isDisableSecondInPersonAffidavit() {
        return disableSecondInPersonAffidavit;
    }

    public boolean isHideCaptureText() {
        return hideCaptureText;
    }

    public boolean isHideLanguageDropdown() {
        return hideLanguageDropdown;
    }

    public boolean isHidePackageOwnerInPerson() {
        return hidePackageOwnerInPerson;
    }

    /**
     * The map constructor does not read this flag, so it stays false until setShowedPackageOwner
     * is called.
     */
    public boolean isShowedPackageOwner() {
        return showedPackageOwner;
    }

    public boolean isHideWatermark() {
        return hideWatermark;
    }

    /**
     * The limit is returned as a double, so a count kept as an int is promoted when compared with
     * it.
     */
    public double getMaxAuthFailsAllowed() {
        return maxAuthFailsAllowed;
    }

    public boolean isOptOutButton() {
        return optOutButton;
    }

    public boolean isInPerson() {
        return inPerson;
    }

    public List<String> getDeclineReasons() {
        return declineReasons;
    }

    public List<String> getOptOutReasons() {
        return optOutReasons;
    }

    public boolean isEnforceCaptureSignature() {
        return enforceCaptureSignature;
    }

    public void setDeclineButton(boolean declineButton) {
        this.declineButton = declineButton;
    }

    public void setDisableDeclineOther(boolean disableDeclineOther) {
        this.disableDeclineOther = disableDeclineOther;
    }

    public void setDisableDownloadForUncompletedPackage(boolean disableDownloadForUncompletedPackage) {
        this.disableDownloadForUncompletedPackage = disableDownloadForUncompletedPackage;
    }

    public void setDisableFirstInPersonAffidavit(boolean disableFirstInPersonAffidavit) {
        this.disableFirstInPersonAffidavit = disableFirstInPersonAffidavit;
    }

    public void setDisableInPersonAffidavit(boolean disableInPersonAffidavit) {
        this.disableInPersonAffidavit = disableInPersonAffidavit;
    }

    public void setDisableOptOutOther(boolean disableOptOutOther) {
        this.disableOptOutOther = disableOptOutOther;
    }

    public void setDisableSecondInPersonAffidavit(boolean disableSecondInPersonAffidavit) {
        this.disableSecondInPersonAffidavit = disableSecondInPersonAffidavit;
    }

    public void setHideCaptureText(boolean hideCaptureText) {
        this.hideCaptureText = hideCaptureText;
    }

    public void setHideLanguageDropdown(boolean hideLanguageDropdown) {
        this.hideLanguageDropdown = hideLanguageDropdown;
    }

    public void setHidePackageOwnerInPerson(boolean hidePackageOwnerInPerson) {
        this.hidePackageOwnerInPerson = hidePackageOwnerInPerson;
    }

    public void setShowedPackageOwner(boolean showedPackageOwner) {
        this.showedPackageOwner = showedPackageOwner;
    }

    public void setHideWatermark(boolean hideWatermark) {
        this.hideWatermark = hideWatermark;
    }

    /**
     * Takes an int that widens into the double field; for example, 5 is stored as 5.0.
     */
    public void setMaxAuthFailsAllowed(int maxAuthFailsAllowed) {
        this.maxAuthFailsAllowed = maxAuthFailsAllowed;
    }

    public void setOptOutButton(boolean optOutButton) {
        this.optOutButton = optOutButton;
    }

    public void setInPerson(boolean inPerson) {
        this.inPerson = inPerson;
    }

    /**
     * Stores the caller's list reference without copying, so getDeclineReasons returns that same
     * list.
     */
    public void setDeclineReasons(List<String> declineReasons) {
        this.declineReasons = declineReasons;
    }

    public void setOptOutReasons(List<String> optOutReasons) {
        this.optOutReasons = optOutReasons;
    }

    /**
     * The map constructor reads this from the key enforceCaptureSignature with a default of false;
     * this setter can change it afterwards.
     */
    public void setEnforceCaptureSignature(boolean enforceCaptureSignature) {
        this.enforceCaptureSignature = enforceCaptureSignature;
    }
}
