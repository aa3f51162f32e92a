/*
 * Holds the recipient validation chosen for a transaction: one of email, SMS or
 * question-and-answer, with the fields that mode needs. Each setter sets the type and clears the
 * fields of the other modes, so only the active mode's data stays set. A new instance starts as
 * EMAIL.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.datamodel.manage.Validation;

/**
 * Recipient Validation Model.
 */
@Keep
public class RecipientValidation {
    @Keep
    public enum Type {
        EMAIL,
        SMS,
        QUESTION_ANSWER;

        @Override
        public String toString() {
            // Labels come from localized resources through the application context, so RenbeDex
            // must have that context before these are printed.
            switch (this) {
                case EMAIL:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.email);
                case SMS:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.sms);
                case QUESTION_ANSWER:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.QandA);
            }
            // Reached only if no case matched; the compiler requires a return after a switch over
            // an enum.
            return "";
        }
    }

    // EMAIL, SMS, QUESTION_ANSWER
    private Type type;
    @Nullable
    private String cellphone;
    // for Question&Answer type only
    @Nullable
    private String question1;
    @Nullable
    private String answer1;
    private boolean maskAnswer1;
    @Nullable
    private String question2;
    @Nullable
    private String answer2;
    private boolean maskAnswer2;


    /**
     * Defaults to EMAIL, with every other field null or false.
     */
    public RecipientValidation() {
        type = Type.EMAIL;
    }

    /**
     * Maps the data model's types onto Type, with QaA becoming QUESTION_ANSWER. A type matching
     * none of the three cases leaves type null and every field unset.
     */
    public RecipientValidation(Validation validation) {
        switch (validation.getType()) {
            case EMAIL:
                setValidationEmail();
                break;
            case SMS:
                setValidationSMS(validation.getCellphone());
                break;
            case QaA:
                setValidationQandA(validation.getQuestion1(), validation.getAnswer1(), validation.isMaskAnswer1(),
                        validation.getQuestion2(), validation.getAnswer2(), validation.isMaskAnswer2());
                break;
        }
    }

    @Nullable
    public String getCellphone() {
        return cellphone;
    }

    @Nullable
    public String getQuestion1() {
        return question1;
    }

    @Nullable
    public String getAnswer1() {
        return answer1;
    }

    public boolean isMaskAnswer1() {
        return maskAnswer1;
    }

    @Nullable
    public String getQuestion2() {
        return question2;
    }

    @Nullable
    public String getAnswer2() {
        return answer2;
    }

    public boolean isMaskAnswer2() {
        return maskAnswer2;
    }

    public Type getType() {
        return type;
    }

    /**
     * Public, unlike the other two setters; clears every field specific to a mode.
     */
    public void setValidationEmail() {
        type = Type.EMAIL;
        cellphone = null;
        question1 = null;
        answer1 = null;
        maskAnswer1 = false;
        question2 = null;
        answer2 = null;
        maskAnswer2 = false;
    }

    /**
     * Package-private, so only code in this package, such as the SMS view's confirm handling, can
     * switch to SMS. The number is stored exactly as passed.
     */
    void setValidationSMS(String cellphone) {
        type = Type.SMS;
        this.cellphone = cellphone;
        question1 = null;
        answer1 = null;
        maskAnswer1 = false;
        question2 = null;
        answer2 = null;
        maskAnswer2 = false;
    }

    /**
     * The second question and answer may be null; the first pair is stored as passed, without
     * checks.
     */
    void setValidationQandA(String question1, String answer1, boolean maskAnswer1, @Nullable String question2, @Nullable String answer2, boolean maskAnswer2) {
        type = Type.QUESTION_ANSWER;
        cellphone = null;
        this.question1 = question1;
        this.answer1 = answer1;
        this.maskAnswer1 = maskAnswer1;
        this.question2 = question2;
        this.answer2 = answer2;
        this.maskAnswer2 = maskAnswer2;
    }
}
