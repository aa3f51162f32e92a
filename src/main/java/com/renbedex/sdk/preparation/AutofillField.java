package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * The representation of autofill field
 */

@Keep
public class AutofillField extends TextField {

    /**
     * List of autofill types
     */
    @Keep
    public enum Type {
        SIGNER_NAME,
        SIGNER_TITLE,
        SIGNER_COMPANY,
        SIGNING_DATE
    }

    /**
     *
     * The constructor of the autofill field. It defines the autofill type and sets the properties in the background
     *
     * @param label The non-localized label displayed next to this field
     * @param type The type of the data which will be reflected in this field
     * @param page The page on which this field will be positioned. Starting at 0.
     * @param x x-origin The x-Position of the interaction element on the page, starting from the bottom left. Unit is PDF Points
     * @param y y-origin The y-Position of the interaction element on the page, starting from the bottom left. Unit is PDF Points
     * @param width The width of the interaction element on the page. Unit is PDF Points
     * @param height The height of the interaction element on the page. Unit is PDF Points
     */
    public AutofillField(@Nullable String label, Type type, int page, double x, double y, double width, double height) {
        super(label, page, x, y, width, height);
        // Autofill fields are labels whose text comes from the binding set below.
        this.subtype = "LABEL";
        // There is no default case, so a new Type constant would leave binding unset here.
        switch (type) {
            case SIGNER_NAME:
                this.binding = "{signer.name}";
                break;
            case SIGNER_TITLE:
                this.binding = "{signer.title}";
                break;
            case SIGNER_COMPANY:
                this.binding = "{signer.company}";
                break;
            case SIGNING_DATE:
                this.binding = "{approval.signed}";
                break;
        }
    }

}
