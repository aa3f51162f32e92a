/*
 * Converts a Ceremony to and from Gson JSON, using the same key names as the request map.
 * serialize writes every setting, with both reason lists as arrays of strings. deserialize starts
 * from a new Ceremony, so each constructor default holds for any key that is absent. The converter
 * sits in Ceremony's package because it uses that class's package-private accessors. Gson applies
 * it only once it is registered as the adapter for Ceremony.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.realm.RealmList;

import java.lang.reflect.Type;

@Keep
public class CeremonyConverter implements JsonSerializer<Ceremony>, JsonDeserializer<Ceremony> {

    /**
     * Produces one JSON object with seventeen keys in a fixed order. Booleans and
     * maxAuthFailsAllowed become JSON primitives, and each RealmString contributes its string
     * value. Unlike getRequestMap, there is no connectivity branch, so every key is always
     * written.
     */
    @Override
    public JsonElement serialize(Ceremony src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        result.add("declineButton", new JsonPrimitive(src.isDeclineButton()));
        result.add("disableDeclineOther", new JsonPrimitive(src.isDisableDeclineOther()));
        JsonArray declineReasons = new JsonArray();
        // Both reason lists must be non-null here. The Ceremony constructor and deserialize only
        // ever store lists they have just created.
        for (RealmString reason : src.getDeclineReasons()) {
            declineReasons.add(reason.getValue());
        }
        result.add("declineReasons", declineReasons);

        result.add("optOutButton", new JsonPrimitive(src.isOptOutButton()));
        result.add("disableOptOutOther", new JsonPrimitive(src.isDisableOptOutOther()));
        JsonArray optOutReasons = new JsonArray();
        for (RealmString reason : src.getOptOutReasons()) {
            optOutReasons.add(reason.getValue());
        }
        result.add("optOutReasons", optOutReasons);

        result.add("disableDownloadForUncompletedPackage", new JsonPrimitive(src.isDisableDownloadForUncompletedPackage()));
        result.add("disableFirstInPersonAffidavit", new JsonPrimitive(src.isDisableFirstInPersonAffidavit()));
        result.add("disableInPersonAffidavit", new JsonPrimitive(src.isDisableInPersonAffidavit()));
        result.add("disableSecondInPersonAffidavit", new JsonPrimitive(src.isDisableSecondInPersonAffidavit()));
        result.add("hideCaptureText", new JsonPrimitive(src.isHideCaptureText()));
        result.add("hideLanguageDropdown", new JsonPrimitive(src.isHideLanguageDropdown()));
        result.add("hidePackageOwnerInPerson", new JsonPrimitive(src.isHidePackageOwnerInPerson()));
        result.add("hideWatermark", new JsonPrimitive(src.isHideWatermark()));

        result.add("maxAuthFailsAllowed", new JsonPrimitive(src.getMaxAuthFailsAllowed()));
        result.add("inPerson", new JsonPrimitive(src.isInPerson()));
        result.add("enforceCaptureSignature", new JsonPrimitive(src.isEnforceCaptureSignature()));
        return result;
    }

    /**
     * Each key is applied only when get returns non-null, so a missing key keeps the constructor
     * default. For example, {"inPerson": true} yields inPerson true, both buttons on,
     * maxAuthFailsAllowed 3 and empty reason lists.
     */
    @Override
    public Ceremony deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Ceremony c = new Ceremony();
        JsonObject jsonObject = json.getAsJsonObject();

        if (jsonObject.get("declineButton") != null) {
            c.setDeclineButton(jsonObject.get("declineButton").getAsBoolean());
        }
        if (jsonObject.get("disableDeclineOther") != null) {
            c.setDisableDeclineOther(jsonObject.get("disableDeclineOther").getAsBoolean());
        }
        if (jsonObject.get("declineReasons") != null) {
            // A present array replaces the default empty list outright, and an empty array gives
            // an empty list. Each element is read with getAsString, so the array is expected to
            // hold strings.
            RealmList<RealmString> reasons = new RealmList<>();
            JsonArray array = jsonObject.get("declineReasons").getAsJsonArray();
            for (JsonElement reasonJson : array) {
                reasons.add(new RealmString(reasonJson.getAsString()));
            }
            c.setDeclineReasons(reasons);
        }

        if (jsonObject.get("optOutButton") != null) {
            c.setOptOutButton(jsonObject.get("optOutButton").getAsBoolean());
        }
        if (jsonObject.get("disableOptOutOther") != null) {
            c.setDisableOptOutOther(jsonObject.get("disableOptOutOther").getAsBoolean());
        }
        if (jsonObject.get("optOutReasons") != null) {
            RealmList<RealmString> reasons = new RealmList<>();
            JsonArray array = jsonObject.get("optOutReasons").getAsJsonArray();
            for (JsonElement reasonJson : array) {
                reasons.add(new RealmString(reasonJson.getAsString()));
            }
            c.setOptOutReasons(reasons);
        }

        if (jsonObject.get("disableDownloadForUncompletedPackage") != null) {
            c.setDisableDownloadForUncompletedPackage(jsonObject.get("disableDownloadForUncompletedPackage").getAsBoolean());
        }
        if (jsonObject.get("disableFirstInPersonAffidavit") != null) {
            c.setDisableFirstInPersonAffidavit(jsonObject.get("disableFirstInPersonAffidavit").getAsBoolean());
        }
        if (jsonObject.get("disableInPersonAffidavit") != null) {
            c.setDisableInPersonAffidavit(jsonObject.get("disableInPersonAffidavit").getAsBoolean());
        }
        if (jsonObject.get("disableSecondInPersonAffidavit") != null) {
            c.setDisableSecondInPersonAffidavit(jsonObject.get("disableSecondInPersonAffidavit").getAsBoolean());
        }
        if (jsonObject.get("hideCaptureText") != null) {
            c.setHideCaptureText(jsonObject.get("hideCaptureText").getAsBoolean());
        }
        if (jsonObject.get("hideLanguageDropdown") != null) {
            c.setHideLanguageDropdown(jsonObject.get("hideLanguageDropdown").getAsBoolean());
        }
        if (jsonObject.get("hidePackageOwnerInPerson") != null) {
            c.setHidePackageOwnerInPerson(jsonObject.get("hidePackageOwnerInPerson").getAsBoolean());
        }
        if (jsonObject.get("hideWatermark") != null) {
            c.setHideWatermark(jsonObject.get("hideWatermark").getAsBoolean());
        }
        if (jsonObject.get("maxAuthFailsAllowed") != null) {
            // The only integer key. Whatever int getAsInt returns is stored as is, without a range
            // check.
            c.setMaxAuthFailsAllowed(jsonObject.get("maxAuthFailsAllowed").getAsInt());
        }
        if (jsonObject.get("inPerson") != null) {
            c.setInPerson(jsonObject.get("inPerson").getAsBoolean());
        }
        if (jsonObject.get("enforceCaptureSignature") != null) {
            c.setEnforceCaptureSignature(jsonObject.get("enforceCaptureSignature").getAsBoolean());
        }
        return c;
    }
}
