/*
 * A form field of subtype LABEL, placed by page, coordinates and size; the name is passed to
 * FormField as its label.
 */
package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * Label is a subclass of FormField
 */
@Keep
public class Label extends FormField {


    public Label(@Nullable String name, int page, double x, double y, double width, double height) {
        super(name, page, x, y, width, height);
        setSubtype("LABEL");
    }
}
