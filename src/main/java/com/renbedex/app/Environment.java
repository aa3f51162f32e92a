package com.renbedex.app;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One server instance a user can pick: a region (named by its country code, as the Remote Config
 * key it comes from), in production or in the sandbox, with its server address first and any
 * secondary addresses of the same region after it. Serializable, so the selection is kept across
 * launches; two environments are equal when all their values are.
 */
public class Environment implements Serializable {

    private final String countryCode;
    private final boolean sandbox;
    private final ArrayList<String> urls;
    @Nullable private final String termsAndConditions;
    @Nullable private final String privacyPolicy;

    Environment(String countryCode, boolean sandbox, List<String> urls,
                @Nullable String termsAndConditions, @Nullable String privacyPolicy) {
        this.countryCode = countryCode;
        this.sandbox = sandbox;
        this.urls = new ArrayList<>(urls);
        this.termsAndConditions = termsAndConditions;
        this.privacyPolicy = privacyPolicy;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    /**
     * The address the SDK talks to: the first one listed for the region.
     */
    public String getServerURL() {
        return urls.get(0);
    }

    /**
     * The server address without its scheme, followed by the secondary ones when asked for, e.g.
     * "apps.example.com, apps2.example.com".
     */
    public String getDisplayURL(boolean shouldShowSecondary) {
        StringBuilder text = new StringBuilder();
        for (String url : (shouldShowSecondary ? urls : urls.subList(0, 1))) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", ""));
        }
        return text.toString();
    }

    @Nullable
    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    @Nullable
    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Environment)) {
            return false;
        }
        Environment environment = (Environment) other;
        return sandbox == environment.sandbox
                && countryCode.equals(environment.countryCode)
                && urls.equals(environment.urls)
                && equal(termsAndConditions, environment.termsAndConditions)
                && equal(privacyPolicy, environment.privacyPolicy);
    }

    @Override
    public int hashCode() {
        return (countryCode.hashCode() * 31 + urls.hashCode()) * 31 + (sandbox ? 1 : 0);
    }

    private static boolean equal(@Nullable String a, @Nullable String b) {
        return (a == null) ? b == null : a.equals(b);
    }
}
