package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;

/**
 * Thrown by Approval.addField when the first field added to an approval is not a signature.
 */
@Keep
public class SignatureMissingException extends Exception {

    public SignatureMissingException() {
        super("The first field of an approval must be a signature field.");
    }
}
