package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * The class representation of the radio button
 */
@Keep
public class RadioButton extends FormField {

    /**
     *
     * The constructor of the the radio button. It sets the properties in the background
     *
     * @param label The non-localized label displayed next to this field (can be null)
     * @param page The page on which this field will be positioned. Starting at 0.
     * @param x x-origin The x-Position of the interaction element on the page, starting from the bottom left. Unit is PDF Points
     * @param y y-origin The y-Position of the interaction element on the page, starting from the bottom left. Unit is PDF Points
     */
    public RadioButton(@Nullable String label, int page, double x, double y){
        // Same fixed size in PDF points as Checkbox.
        super(label, page, x, y, 19.678, 19.678);
        this.subtype = "RADIO";
    }

}
