/*
 * Describes one field placed on a document page: its identity, type and subtype, position and
 * size, binding, value and an optional Validation. getPrepareJson serialises the full layout as
 * JSON, while getAcceptJsonMap builds a smaller map of identity, type, subtype and, for capture
 * subtypes only, the value; the two map capture subtypes in opposite directions.
 * removeAllObjectsNoTransaction deletes the owned Validation, and convertToUiModelObject makes a
 * UI model copy.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.backend.datastore.eslRealmObject;
import com.renbedex.sdk.utility.Util;

import io.realm.RealmObject;

import java.util.HashMap;
import java.util.Map;

@Keep
public class Field extends RealmObject {

    private String id;

    private String name;

    private String type;

    private String subtype;

    private int page;

    private double top;

    private double left;

    private double width;

    private double height;

    /**
     * Nullable, so getPrepareJson can put a null binding into its map.
     */
    @Nullable
    private String binding;

    private boolean extract;

    private String value;

    private Validation validation;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Nullable
    public String getBinding() {
        return binding;
    }

    public void setBinding(@Nullable String binding) {
        this.binding = binding;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public boolean isExtract() {
        return extract;
    }

    public void setExtract(boolean extract) {
        this.extract = extract;
    }

    public Validation getValidation() {
        return validation;
    }

    public void setValidation(Validation validation) {
        this.validation = validation;
    }

    /**
     * The constant is compared first, so a null type gives false instead of throwing.
     */
    public boolean isSignature() {

        return "SIGNATURE".equals(getType());
    }

    /**
     * Opens no write transaction, so the caller must already be in one. The Validation's children
     * are cleared before the Validation itself is deleted, and a missing Validation is skipped.
     */
    public void removeAllObjectsNoTransaction() {

        final Validation validation = getValidation();

        if (validation != null) {
            validation.removeAllObjectsNoTransaction();
            validation.deleteFromRealm();
        }
    }

    @Override
    public RealmObject clone() {
        return eslRealmObject.copyObject(this, Field.class);
    }

    /**
     * The value is sent only for the RAW_CAPTURE, MOBILE_CAPTURE and CAPTURE subtypes, and the
     * last two are reported as RAW_CAPTURE. For example, subtype CAPTURE with value v gives
     * subtype RAW_CAPTURE and value v, while TEXTFIELD gives no value key. The subtype must be
     * non-null here, because equals is called on it.
     */
    Map getAcceptJsonMap() {
        Map jsonMap = new HashMap();

        jsonMap.put("id", getId());
        jsonMap.put("name", getName());
        jsonMap.put("type", getType());
        jsonMap.put("data", new HashMap<>());
        jsonMap.put("subtype", getSubtype());
        if (getSubtype().equals("RAW_CAPTURE") || getSubtype().equals("MOBILE_CAPTURE") || getSubtype().equals("CAPTURE")) {
            jsonMap.put("value", getValue());
            if (getSubtype().equals("MOBILE_CAPTURE") || getSubtype().equals("CAPTURE")) {
                jsonMap.put("subtype", "RAW_CAPTURE");
            }
        }

        return jsonMap;
    }

    public String getPrepareJson() {

        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("id", getId());
        jsonMap.put("name", getName());
        jsonMap.put("type", getType());
        jsonMap.put("data", new HashMap<>());
        jsonMap.put("top", getTop());
        jsonMap.put("left", getLeft());
        jsonMap.put("width", getWidth());
        jsonMap.put("height", getHeight());
        jsonMap.put("page", getPage());
        jsonMap.put("value", getValue());
        jsonMap.put("binding", getBinding());
        // The reverse of the mapping in getAcceptJsonMap: a stored RAW_CAPTURE is sent as CAPTURE,
        // and any other subtype is sent unchanged.
        if (getSubtype().equals("RAW_CAPTURE"))
            jsonMap.put("subtype", "CAPTURE");
        else
            jsonMap.put("subtype", getSubtype());
        jsonMap.put("value", getValue());
        // The validation map is trimmed by subtype: TEXTAREA and TEXTFIELD keep maxLength and drop
        // enum, and every other subtype keeps enum and drops maxLength. The switch on a String
        // needs a non-null subtype.
        if (getValidation() != null) {
            Map validationJsonMap = getValidation().getPrepareJsonMap();

            switch (getSubtype()) {
                case "TEXTAREA":
                case "TEXTFIELD":
                    validationJsonMap.remove("enum");
                    break;
                default:
                    validationJsonMap.remove("maxLength");
                    break;
            }

            jsonMap.put("validation", validationJsonMap);
        }

        return Util.convertToJSON(jsonMap);
    }

    public com.renbedex.sdk.ui.models.Field convertToUiModelObject() {
        com.renbedex.sdk.ui.models.Field _field = new com.renbedex.sdk.ui.models.Field();

        _field.setId(getId());
        _field.setName(getName());
        _field.setType(getType());
        _field.setSubtype(getSubtype());
        _field.setPage(getPage());
        _field.setBinding(getBinding());
        _field.setValue(getValue());
        _field.setTop(getTop());
        _field.setLeft(getLeft());
        _field.setWidth(getWidth());
        _field.setHeight(getHeight());
        _field.setExtract(isExtract());
        // A missing Validation stays null in the UI model.
        _field.setValidation(getValidation() == null ? null : getValidation().convertToUiModelObject());

        return _field;
    }
}
