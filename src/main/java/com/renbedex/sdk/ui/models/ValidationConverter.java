/*
 * Gson serializer and deserializer that map a Validation to a JSON object with the optional keys
 * required, maxLength, enum and pattern. A maxLength of -1 marks an absent limit in both
 * directions: -1 is written as a JSON null, and a missing key is read back as -1. Keys that are
 * absent on input leave the matching Validation setter uncalled, except maxLength.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Keep
public class ValidationConverter
        implements JsonSerializer<Validation>, JsonDeserializer<Validation> {

    private static Gson gson = new Gson();

    @Override
    public JsonElement serialize(Validation src,
                                 Type typeOfSrc,
                                 JsonSerializationContext context) {
        JsonObject json = new JsonObject();

        // Only a true flag is written; false is omitted rather than written out.
        if (src.isRequired()) {
            json.add("required", new JsonPrimitive(true));
        }

        // JsonObject.add stores a null value as a JSON null, so the key is still present in the
        // output.
        if (src.getMaxLength() == -1) {
            json.add("maxLength", null);
        } else {
            json.add("maxLength", new JsonPrimitive(src.getMaxLength()));
        }

        JsonArray enumArray = new JsonArray();
        // The enum array is written only when the list is non-null; an empty list produces an
        // empty array.
        List<String> enmList = (List<String>) src.getEnum();
        if (enmList != null) {
            for (String str : enmList) {
                enumArray.add(context.serialize(str));
            }
            json.add("enum", enumArray);
        }

        if (src.getPattern() != null) {
            json.add("pattern", new JsonPrimitive(src.getPattern()));
        }

        return json;
    }

    @Override
    public Validation deserialize(JsonElement json,
                                  Type typeOfT,
                                  JsonDeserializationContext context)
            throws JsonParseException {

        Validation validation = new Validation();

        // getAsJsonObject throws for any element that is not a JSON object.
        final JsonObject jsonDictionary = json.getAsJsonObject();
        if (jsonDictionary == null)
            return null;

        if (jsonDictionary.get("required") != null) {
            boolean required = jsonDictionary.get("required").getAsBoolean();
            validation.setRequired(required);
        }

        // A missing maxLength key becomes -1, the same value that serialize writes as null.
        if (jsonDictionary.get("maxLength") != null) {
            int maxLength = jsonDictionary.get("maxLength").getAsInt();
            validation.setMaxLength(maxLength);
        } else {
            validation.setMaxLength(-1);
        }

        if (jsonDictionary.get("pattern") != null) {
            String pattern = jsonDictionary.get("pattern").getAsString();
            validation.setPattern(pattern);
        }

        // Without an enum key the Validation is returned with its enum left unset.
        JsonElement jsonEnum = jsonDictionary.get("enum");

        if (jsonEnum == null)
            return validation;

        List<String> validationEnum = new ArrayList<>();
        // Each array element is read as a string, so a nested object or array in the enum makes
        // getAsString throw.
        for (JsonElement aJsonEnum : jsonEnum.getAsJsonArray()) {
            String enumeration = aJsonEnum.getAsString();
            validationEnum.add(new String(enumeration));
        }
        validation.setEnum(validationEnum);

        return validation;
    }
}
