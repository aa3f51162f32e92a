/*
 * A serializable holder for three account feature flags, all false by default. canDeleteConsent
 * reports the inverse of preventConsentRemoval, so a default instance allows consent to be
 * deleted.
 */
package com.renbedex.sdk.backend.datastore.system;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class Features implements Serializable {
    private boolean maskResponse = false;
    private boolean preventConsentRemoval = false;
    private boolean allowInPersonForAccountSenders = false;

    public boolean isMaskResponse() {
        return maskResponse;
    }

    /**
     * The stored flag is a prohibition, so true here means preventConsentRemoval is false.
     */
    public boolean canDeleteConsent() {
        return !preventConsentRemoval;
    }

    public void setMaskResponse(boolean maskResponse) {
        this.maskResponse = maskResponse;
    }

    public void setPreventConsentRemoval(boolean preventConsentRemoval) {
        this.preventConsentRemoval = preventConsentRemoval;
    }

    public boolean isAllowInPersonForAccountSenders() { return allowInPersonForAccountSenders; }

    public void setAllowInPersonForAccountSenders(boolean allowInPersonForAccountSenders) {
        this.allowInPersonForAccountSenders = allowInPersonForAccountSenders;
    }
}
