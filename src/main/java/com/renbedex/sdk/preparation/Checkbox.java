package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * The class representation of the checkbox object
 */

@Keep
public class Checkbox extends FormField {
    /**
     *
     * The constructor of the the checkbox object. It sets the properties in the background
     *
     * @param label The non-localized label displayed next to this field
     * @param page The page on which this field will be positioned. Starting at 0.
     * @param x x-origin The x-Position of the interaction element on the page, starting from the bottom left. Unit is PDF Points
     * @param y y-origin The y-Position of the interaction element on the page, starting from the bottom left. Unit is PDF Points
     */
    public Checkbox(@Nullable String label, int page, double x, double y){
        // Fixed square size in PDF points, the same size as RadioButton. Callers cannot choose the
        // width or height.
        super(label, page, x, y, 19.678, 19.678);
        setSubtype("CHECKBOX");
    }
}
