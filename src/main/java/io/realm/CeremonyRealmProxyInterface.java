/*
 * Declares paired realmGet$/realmSet$ accessors for a ceremony settings record: fourteen boolean
 * flags, one int count and two lists of RealmString reasons. Each field has one no-argument getter
 * and one setter taking the same type, so an implementing class reads and writes every field only
 * through these methods.
 */
package io.realm;

import com.renbedex.sdk.backend.datastore.esl.RealmString;

public interface CeremonyRealmProxyInterface {
    public boolean realmGet$disableDownloadForUncompletedPackage();
    public void realmSet$disableDownloadForUncompletedPackage(boolean value);
    public boolean realmGet$enforceCaptureSignature();
    public void realmSet$enforceCaptureSignature(boolean value);
    public boolean realmGet$hideWatermark();
    public void realmSet$hideWatermark(boolean value);
    public boolean realmGet$hideCaptureText();
    public void realmSet$hideCaptureText(boolean value);
    public boolean realmGet$declineButton();
    public void realmSet$declineButton(boolean value);
    public boolean realmGet$optOutButton();
    public void realmSet$optOutButton(boolean value);
    /**
     * This is the only numeric field, and the signature sets no range, so any int, including zero
     * or a negative value, can be passed to the setter.
     */
    public int realmGet$maxAuthFailsAllowed();
    public void realmSet$maxAuthFailsAllowed(int value);
    public boolean realmGet$hideLanguageDropdown();
    public void realmSet$hideLanguageDropdown(boolean value);
    public boolean realmGet$disableDeclineOther();
    public void realmSet$disableDeclineOther(boolean value);
    public boolean realmGet$disableOptOutOther();
    public void realmSet$disableOptOutOther(boolean value);
    public boolean realmGet$inPerson();
    public void realmSet$inPerson(boolean value);
    public boolean realmGet$disableInPersonAffidavit();
    public void realmSet$disableInPersonAffidavit(boolean value);
    public boolean realmGet$disableFirstInPersonAffidavit();
    public void realmSet$disableFirstInPersonAffidavit(boolean value);
    public boolean realmGet$disableSecondInPersonAffidavit();
    public void realmSet$disableSecondInPersonAffidavit(boolean value);
    public boolean realmGet$hidePackageOwnerInPerson();
    public void realmSet$hidePackageOwnerInPerson(boolean value);
    /**
     * Both list fields use RealmList<RealmString> in each direction, so reasons are held as
     * RealmString elements, not plain Java strings.
     */
    public RealmList<RealmString> realmGet$optOutReasons();
    public void realmSet$optOutReasons(RealmList<RealmString> value);
    public RealmList<RealmString> realmGet$declineReasons();
    public void realmSet$declineReasons(RealmList<RealmString> value);
}
