/*
 * Converts Validation to and from JSON for Gson. A maxLength of -1 means "no limit": deserialize
 * stores -1 when the key is missing or JSON null, and serialize writes it back as a JSON null. The
 * required flag is written only when it is true, and pattern and enum only when they are non-null.
 * A round trip therefore keeps the rules but can change which keys are present.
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
public class ValidationConverter implements JsonSerializer<Validation>, JsonDeserializer<Validation> {
    @Override
    public JsonElement serialize(Validation src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject validation = new JsonObject();

        if (src.isRequired()) {
            validation.add("required", new JsonPrimitive(true));
        }

        // Example: {"maxLength":null} deserializes to -1 and serializes back to "maxLength": null.
        // Gson's JsonObject.add stores a null value as JsonNull, so the key stays present.
        if (src.getMaxLength() == -1) {
            validation.add("maxLength", null);
        } else {
            validation.add("maxLength", new JsonPrimitive(src.getMaxLength()));
        }

        if (src.getEnum() != null) {
            JsonArray array = new JsonArray();
            RealmList<RealmString> list = src.getEnum();

            if (list != null) {
                for (RealmString string : list) {
                    // context.serialize turns each String into a JSON string primitive.
                    array.add(context.serialize(string.getValue()));
                }

                validation.add("enum", array);
            }
        }

        if (src.getPattern() != null) {
            validation.add("pattern", new JsonPrimitive(src.getPattern()));
        }

        return validation;
    }

    @Override
    public Validation deserialize(JsonElement rawJson, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The new Validation is unmanaged, so its setters only fill the plain fields.
        Validation customValidation = new Validation();

        final JsonObject json = rawJson.getAsJsonObject();
        JsonElement content;

        content = json.get("required");

        // An absent key leaves required at false. Only maxLength treats an explicit JSON null the
        // same as an absent key.
        if (content != null) {
            customValidation.setRequired(json.get("required").getAsBoolean());
        }

        content = json.get("maxLength");

        if (content != null && !content.isJsonNull()) {
            customValidation.setMaxLength(json.get("maxLength").getAsInt());
        } else {
            customValidation.setMaxLength(-1);
        }

        content = json.get("pattern");

        if (content != null) {
            customValidation.setPattern(json.get("pattern").getAsString());
        }

        content = json.get("enum");

        if (content != null) {
            // This builds an unmanaged RealmList from a JSON array of strings. If "enum" is not an
            // array, getAsJsonArray throws IllegalStateException.
            RealmList<RealmString> enums = new RealmList<>();
            JsonArray jsonArray = content.getAsJsonArray();

            for (JsonElement setElement : jsonArray) {
                enums.add(new RealmString(setElement.getAsString()));
            }

            customValidation.setEnum(enums);
        }

        return customValidation;
    }
}
