package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * The representation of signing field
 */

@Keep
public class Signature extends FormField {

    /**
     * List of signature types
     */
    @Keep
    public enum Type {
        TAP_TO_SIGN,
        INITIALS,
        CAPTURE_SIGNATURE
    }

    /**
     *
     * The constructor of the signature field. It defines the signature type and sets the properties in the background
     *
     * @param label The non-localized label displayed next to this field
     * @param type The type of the interaction method. If set to INITIALS or CAPTURE_SIGNATURE, the user will be asked to provide a
     * drawn signature or initial in the respective place. If the type is set to TAP_TO_SIGN, the user will only be
     * asked for his name
     * @param page The page on which this field will be positioned. Starting at 0.
     * @param x x-origin The x-Position of the interaction element on the page, starting from the bottom left. Unit is PDF Points
     * @param y y-origin The y-Position of the interaction element on the page, starting from the bottom left. Unit is PDF Points
     * @param width The width of the interaction element on the page. Unit is PDF Points
     * @param height The height of the interaction element on the page. Unit is PDF Points
     */
    public Signature(@Nullable String label, Type type, int page, double x, double y, double width, double height) {
        super(label, page, x, y, width, height);
        // Approval.addField accepts only this type as the first field of an approval.
        this.type = "SIGNATURE";
        // The type maps to subtypes as follows: TAP_TO_SIGN to FULLNAME, CAPTURE_SIGNATURE to
        // CAPTURE, and INITIALS to INITIALS.
        switch (type) {
            case TAP_TO_SIGN:
                this.subtype = "FULLNAME";
                break;
            case CAPTURE_SIGNATURE:
                this.subtype = "CAPTURE";
                break;
            case INITIALS:
                this.subtype = "INITIALS";
        }
    }

    public Signature(){
        // Default: a captured signature on page 0 at (10, 10), 200 by 30 PDF points.
        this(null, Type.CAPTURE_SIGNATURE, 0, 10, 10, 200, 30);
    }
    public Signature(Type type, int page, double x, double y, double width, double height){
        this(null, type, page, x, y, width, height);
    }
    public void setSettings(SignatureSettings settings) {
        this.settings = settings;
    }

    @Override
    public SignatureSettings getSettings(){
        return (SignatureSettings) settings;
    }
}
