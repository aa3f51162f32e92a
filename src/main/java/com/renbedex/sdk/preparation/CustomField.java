/*
 * A form field of subtype CUSTOMFIELD identified by a name; it has no label, so null is passed
 * upward.
 */
package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;

@Keep
public class CustomField extends FormField {

    String name;

    public CustomField(String name, int page, double x, double y, double width, double height) {
        super(null, page, x, y, width, height);
        this.subtype = "CUSTOMFIELD";
        this.name = name;
    }
}
