package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * A question and its answer that a signer must give to authenticate.
 */
@Keep
public class Challenge implements Serializable {
    private String question;
    private String answer;
    private boolean maskInput;

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setMaskInput(boolean maskInput) {
        this.maskInput = maskInput;
    }
}
