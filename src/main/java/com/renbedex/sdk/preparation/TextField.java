package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * The subtype of FormField for single-line text fields.
 */
@Keep
public class TextField extends FormField {
    /**
     * @param id     A string identifier for the field
     * @param page   0-based page number of the field's position on the document
     * @param x      The relative x-offset of the field's position on the page (between 0 and 1)
     * @param y      The relative y-offset of the field's position on the page (between 0 and 1)
     * @param width  The relative width of the field on the page (between 0 and 1)
     * @param height The relative height of the field on the page (between 0 and 1)
     */
    public TextField(@Nullable String id, int page, double x, double y, double width, double height) {
        super(id, page, x, y, width, height);
        // Subclasses keep type INPUT and only replace subtype after this constructor runs.
        type = "INPUT";
        subtype = "TEXTFIELD";
    }

    /**
     * Sets the {@link TextFieldSettings} object for this text field.
     * @param textFieldSettings The TextFieldSettings object to be set.
     */
    public void setSettings(TextFieldSettings textFieldSettings) {
        settings = textFieldSettings;
    }

    @Override
    public TextFieldSettings getSettings() {
        // setSettings here stores only TextFieldSettings. Any other settings type assigned to the
        // field elsewhere makes this cast throw.
        return (TextFieldSettings) settings;
    }
}
