/*
 * Keeps the list of field types offered when preparing a document, and their required flag and
 * default pattern, in a single lazily built instance. The list is read from the object store, or
 * built from the full default set when nothing is stored. saveFieldSettings rebuilds it from a
 * settings map and writes it back. clearDesignerSettings drops both the memory copy and the stored
 * copy, so the next read falls back to the defaults.
 */
package com.renbedex.sdk.app_view_model;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.ObjectPersistentManager;
import com.renbedex.sdk.backend.datastore.system.UserPreparationField;
import com.renbedex.sdk.ui.models.Field;

import java.util.ArrayList;
import java.util.Map;

@Keep
public class DesignerHelper {
    private static DesignerHelper instance = null;

    /**
     * The instance is created on first call, which also runs loadSettings.
     */
    public static DesignerHelper getInstance() {
        if (instance == null)
            instance = new DesignerHelper();
        return instance;
    }

    private ArrayList<UserPreparationField> preparationFields;

    private DesignerHelper() {
        loadSettings();
    }

    /**
     * Defaults built here are kept only in memory; they are written to the store only by
     * saveFieldSettings.
     */
    private void loadSettings() {
        preparationFields = (ArrayList<UserPreparationField>)ObjectPersistentManager.getObject("com.esl.sdk.DesigerFieldSettings");

        if (preparationFields == null)
            preparationFields = getAllPossiblePreparationFields();
    }

    /**
     * Returns early when already cleared, so the stored object is deleted only if a list was in
     * memory.
     */
    void clearDesignerSettings() {
        if (preparationFields == null)
            return;

        preparationFields.clear();
        preparationFields = null;
        ObjectPersistentManager.deleteObject("com.esl.sdk.DesigerFieldSettings");
    }

    /**
     * After a clear, this reloads first. The clone is shallow: callers can reorder or drop entries
     * without touching this list, but the field objects themselves are shared.
     */
    public ArrayList<UserPreparationField> getPreparationFields() {
        if(preparationFields == null)
            loadSettings();

        return (ArrayList<UserPreparationField>)preparationFields.clone();
    }

    void saveFieldSettings(Map<String, Object> settings) {

        if (settings == null)
            return;

        if (preparationFields == null)
            preparationFields = new ArrayList<>();

        // Always starts from the full default list, so a field hidden by earlier settings comes
        // back if the new map shows it.
        preparationFields = getAllPossiblePreparationFields();
        // Iterate over a copy so that hidden fields can be removed from the list
        for (UserPreparationField preparedField : new ArrayList<>(preparationFields)) {
            // A type with no entry in the map keeps its defaults and stays visible.
            Map<String, Object> fieldSettings = (Map<String, Object>)settings.get(preparedField.getType().getString());
            if (fieldSettings == null)
                continue;

            // A missing "visibility" key counts as false, so that field is removed.
            Boolean visibility = fieldSettings.get("visibility")==null? false : (Boolean)fieldSettings.get("visibility");
            if (!visibility) {
                preparationFields.remove(preparedField);
                continue;
            }
            Map<String, Object> templateSettings = (Map<String, Object>)fieldSettings.get("template");
            // With no template or validation entry the field stays visible but keeps its
            // constructor defaults.
            if (templateSettings == null)
                continue;
            Map<String, Object> validations = (Map<String, Object>)templateSettings.get("validation");
            if (validations == null)
                continue;

            // A missing "required" counts as false; a missing pattern sets null.
            preparedField.setRequired(validations.get("required")==null?false:(Boolean)validations.get("required"));
            preparedField.setDefaultPattern((String)validations.get("pattern"));
        }

        ObjectPersistentManager.storeObject(preparationFields, "com.esl.sdk.DesigerFieldSettings");
    }

    /**
     * Twelve types, each labelled with its own description; this order is the default display
     * order.
     */
    private ArrayList<UserPreparationField> getAllPossiblePreparationFields() {
        ArrayList<UserPreparationField> fields = new ArrayList<>();

        fields.add(new UserPreparationField(Field.FieldType.SIGNATURE, Field.FieldType.SIGNATURE.getDescription()));
        fields.add(new UserPreparationField(Field.FieldType.AUTOFILLED_DATE,Field.FieldType.AUTOFILLED_DATE.getDescription()));
        fields.add(new UserPreparationField(Field.FieldType.AUTOFILLED_SIGNERNAME,Field.FieldType.AUTOFILLED_SIGNERNAME.getDescription()));
        fields.add(new UserPreparationField(Field.FieldType.AUTOFILLED_TITLE,Field.FieldType.AUTOFILLED_TITLE.getDescription()));
        fields.add(new UserPreparationField(Field.FieldType.AUTOFILLED_COMPANY,Field.FieldType.AUTOFILLED_COMPANY.getDescription()));

        fields.add(new UserPreparationField(Field.FieldType.TEXTFIELD,Field.FieldType.TEXTFIELD.getDescription()));
        fields.add(new UserPreparationField(Field.FieldType.LABEL,Field.FieldType.LABEL.getDescription()));
        fields.add(new UserPreparationField(Field.FieldType.CHECKBOX,Field.FieldType.CHECKBOX.getDescription()));
        fields.add(new UserPreparationField(Field.FieldType.LIST,Field.FieldType.LIST.getDescription()));
        fields.add(new UserPreparationField(Field.FieldType.TEXTAREA,Field.FieldType.TEXTAREA.getDescription()));
        fields.add(new UserPreparationField(Field.FieldType.RADIO,Field.FieldType.RADIO.getDescription()));
        fields.add(new UserPreparationField(Field.FieldType.DATE_FIELD, Field.FieldType.DATE_FIELD.getDescription()));

        return fields;
    }

    /**
     * Reads the list without reloading, so it needs settings loaded. It returns null for a type
     * removed as hidden.
     */
    UserPreparationField getFieldSettings(Field.FieldType type) {
        for (UserPreparationField preparedField : preparationFields) {
            if (type == preparedField.getType())
                return preparedField;
        }
        return null;
    }
}
