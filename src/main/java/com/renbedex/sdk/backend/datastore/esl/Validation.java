/*
 * Stores the validation rules for one input value as a Realm object: a maximum length, a pattern
 * string, a required flag and an optional list of allowed values held as RealmString elements.
 * getPrepareJsonMap turns the rules into a plain map, and convertToUiModelObject copies them into
 * a UI-layer Validation. The allowed-values list may be null, and both conversions check for that
 * before iterating it.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.eslRealmObject;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ValidationRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Validation extends RealmObject implements ValidationRealmProxyInterface {
    private int maxLength;
    private String pattern;
    private boolean required;

    /**
     * enum is a Java keyword, so the field is named _enum, and SerializedName maps it back to the
     * JSON key "enum".
     */
    @SerializedName("enum")
    private RealmList<RealmString> _enum;

    public Validation() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public RealmList<RealmString> getEnum() {
        return realmGet$_enum();
    }

    public void setEnum(RealmList<RealmString> enumList) {
        realmSet$_enum(enumList);
    }

    public String getPattern() {
        return realmGet$pattern();
    }

    public void setPattern(String pattern) {
        realmSet$pattern(pattern);
    }

    public boolean isRequired() {
        return realmGet$required();
    }

    public void setRequired(boolean required) {
        realmSet$required(required);
    }

    public int getMaxLength() {
        return realmGet$maxLength();
    }

    public void setMaxLength(int maxLength) {
        realmSet$maxLength(maxLength);
    }

    /**
     * Each deleteFromRealm also removes that element from the list, so the size shrinks until the
     * loop ends on an empty list. Realm only allows deletion inside a write transaction, and this
     * method does not open one, so the caller must already be inside one. The list must not be
     * null.
     */
    public void removeAllObjectsNoTransaction() {
        while (getEnum().size() > 0) {
            getEnum().first().deleteFromRealm();
        }
    }

    @Override
    public RealmObject clone() {
        return eslRealmObject.copyObject(this, Validation.class);
    }

    /**
     * The "enum" key is added only when the list exists. The pattern, maxLength and required
     * entries are always added, even when pattern is null or maxLength holds -1.
     */
    Map<String, Object> getPrepareJsonMap() {
        Map<String, Object> validationMap = new HashMap<>();
        List<String> enumeration = new ArrayList<>();

        if (getEnum() != null) {
            for (RealmString string : getEnum()) {
                enumeration.add(string.getValue());
            }
            validationMap.put("enum", enumeration);
        }

        validationMap.put("pattern", realmGet$pattern());
        validationMap.put("maxLength", realmGet$maxLength());
        validationMap.put("required", realmGet$required());

        return validationMap;
    }

    /**
     * Unlike the JSON map, the UI object always receives a list, which is empty when the stored
     * list is null.
     */
    public com.renbedex.sdk.ui.models.Validation convertToUiModelObject() {
        com.renbedex.sdk.ui.models.Validation validation = new com.renbedex.sdk.ui.models.Validation();
        ArrayList<String> enumeration = new ArrayList<>();
        if (getEnum() != null) {
            for (RealmString string : getEnum()) {
                enumeration.add(string.getValue());
            }
        }
        validation.setEnum(enumeration);
        validation.setRequired(isRequired());
        validation.setPattern(getPattern());
        validation.setMaxLength(getMaxLength());

        return validation;
    }

    /**
     * The raw RealmList types in these signatures match the generated proxy interface.
     */
    @Override
    public RealmList realmGet$_enum() {
        return _enum;
    }

    @Override
    public int realmGet$maxLength() {
        return maxLength;
    }

    @Override
    public String realmGet$pattern() {
        return pattern;
    }

    @Override
    public boolean realmGet$required() {
        return required;
    }

    @Override
    public void realmSet$_enum(RealmList value) {
        _enum = value;
    }

    @Override
    public void realmSet$maxLength(int value) {
        maxLength = value;
    }

    @Override
    public void realmSet$pattern(String value) {
        pattern = value;
    }

    @Override
    public void realmSet$required(boolean value) {
        required = value;
    }
}
