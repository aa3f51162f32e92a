package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * How a signer authenticates: the scheme and, for questions and answers, the challenges.
 */
@Keep
public class Auth implements Serializable {
    private String scheme;
    private ArrayList<Challenge> challenges;

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setChallenges(ArrayList<Challenge> challenges) {
        this.challenges = challenges;
    }
}
