/*
 * Stores a challenge question, an optional answer and a maskInput flag as a Realm object. It can
 * copy itself or map itself onto the UI model of the same name.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.backend.datastore.eslRealmObject;

import io.realm.RealmObject;

/**
 * Class object to save Challenge info
 */
@Keep
public class Challenge extends RealmObject {

    private String question;
    /**
     * Only answer is marked nullable. A null answer passes through convertToUiModelObject
     * unchanged.
     */
    @Nullable
    private String answer;
    private boolean maskInput;

    public Challenge() {
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    @Nullable
    public String getAnswer() {
        return answer;
    }

    public void setAnswer(@Nullable String answer) {
        this.answer = answer;
    }

    public boolean isMaskInput() {
        return maskInput;
    }

    public void setMaskInput(boolean maskInput) {
        this.maskInput = maskInput;
    }

    /**
     * Delegates to eslRealmObject.copyObject with Challenge as the target type.
     */
    @Override
    public RealmObject clone() {
        return eslRealmObject.copyObject(this, Challenge.class);
    }

    /**
     * Copies question, answer and maskInput field by field into a new UI model object.
     */
    public com.renbedex.sdk.ui.models.Challenge convertToUiModelObject() {
        com.renbedex.sdk.ui.models.Challenge obj = new com.renbedex.sdk.ui.models.Challenge();
        obj.setQuestion(getQuestion());
        obj.setAnswer(getAnswer());
        obj.setMaskInput(isMaskInput());
        return obj;
    }
}
