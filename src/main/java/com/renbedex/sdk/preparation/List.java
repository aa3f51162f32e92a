package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * The class representation of the list
 */

@Keep
public class List extends FormField {
    /**
     *
     * The constructor of the the list. It sets the properties and parameters of the list
     *
     * @param label The non-localized label displayed next to this field
     * @param page The page on which this field will be positioned. Starting at 0.
     * @param x x-origin The x-Position of the interaction element on the page, starting from the bottom left. Unit is PDF Points
     * @param y y-origin The y-Position of the interaction element on the page, starting from the bottom left. Unit is PDF Points
     * @param width The width of the interaction element on the page. Unit is PDF Points
     * @param height The height of the interaction element on the page. Unit is PDF Points
     */
    public List(@Nullable String label, int page,double x, double y, double width, double height){
        // Width and height are chosen by the caller, unlike Checkbox and RadioButton.
        super(label, page, x, y, width, height);
        // This class name shadows java.util.List inside this package.
        this.subtype = "LIST";
    }
}
