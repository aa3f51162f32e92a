/*
 * Keeps the text content of an email message as a Realm object and copies it into a UI model
 * EmailMessage through convertToUiModelObject; clone delegates to eslRealmObject.copyObject.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.eslRealmObject;

import io.realm.RealmObject;

@Keep
public class EmailMessage extends RealmObject {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public RealmObject clone() {
        return eslRealmObject.copyObject(this, EmailMessage.class);
    }

    public com.renbedex.sdk.ui.models.EmailMessage convertToUiModelObject() {

        com.renbedex.sdk.ui.models.EmailMessage _emailMessage = new com.renbedex.sdk.ui.models.EmailMessage();

        _emailMessage.setContent(getContent());

        return _emailMessage;
    }
}
