/*
 * Holds eight integer counters describing how far a transaction has progressed, stored as a Realm
 * object. The public getters and setters never touch the fields directly; they route through the
 * realmGet$/realmSet$ accessors. A Realm-managed proxy subclass overrides those accessors so that
 * values come from and go to the database, while an unmanaged instance simply uses the plain
 * fields. convertToUiModelObject copies all eight counts into a separate UI-layer object of the
 * same simple name, and clone hands the copying to a shared helper.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.eslRealmObject;

import io.realm.RealmObject;
import io.realm.TransactionProgressRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Keep stops the Android code shrinker from removing or renaming this class and its members, which
 * Realm needs in order to match them by name.
 */
@Keep
public class TransactionProgress extends RealmObject implements TransactionProgressRealmProxyInterface {

    /**
     * On an unmanaged instance every counter starts at 0 and accepts any int, including negatives,
     * because no setter checks the range.
     */
    private int documentsToCompleteCount;
    private int documentsCompletedCount;

    private int documentsPartiallyCompletedCount;

    private int documentsToConfirmCount;
    private int documentsConfirmedCount;

    private int approvalsToSignNowCount;
    private int approvalsToConfirmCount;
    private int approvalsConfirmedCount;

    /**
     * The instanceof test is true only for a Realm-generated proxy subclass. That case injects the
     * Realm context being set up, so the managed object is bound to its database row before any
     * accessor runs.
     */
    public TransactionProgress() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads go through realmGet$ rather than the field, because on a managed proxy the inherited
     * field is not populated and would read as 0.
     */
    public int getDocumentsToCompleteCount() {
        return realmGet$documentsToCompleteCount();
    }

    public void setDocumentsToCompleteCount(int documentsToCompleteCount) {
        realmSet$documentsToCompleteCount(documentsToCompleteCount);
    }

    public int getDocumentsCompletedCount() {
        return realmGet$documentsCompletedCount();
    }

    public void setDocumentsCompletedCount(int documentsCompletedCount) {
        realmSet$documentsCompletedCount(documentsCompletedCount);
    }

    public int getDocumentsToConfirmCount() {
        return realmGet$documentsToConfirmCount();
    }

    public void setDocumentsToConfirmCount(int documentsToConfirmCount) {
        realmSet$documentsToConfirmCount(documentsToConfirmCount);
    }

    public int getDocumentsConfirmedCount() {
        return realmGet$documentsConfirmedCount();
    }

    public void setDocumentsConfirmedCount(int documentsConfirmedCount) {
        realmSet$documentsConfirmedCount(documentsConfirmedCount);
    }

    public int getApprovalsToConfirmCount() {
        return realmGet$approvalsToConfirmCount();
    }

    public void setApprovalsToConfirmCount(int approvalsToConfirmCount) {
        realmSet$approvalsToConfirmCount(approvalsToConfirmCount);
    }

    public int getApprovalsConfirmedCount() {
        return realmGet$approvalsConfirmedCount();
    }

    public void setApprovalsConfirmedCount(int approvalsConfirmedCount) {
        realmSet$approvalsConfirmedCount(approvalsConfirmedCount);
    }

    public int getDocumentsPartiallyCompletedCount() {
        return realmGet$documentsPartiallyCompletedCount();
    }

    public void setDocumentsPartiallyCompletedCount(int documentsPartiallyCompletedCount) {
        realmSet$documentsPartiallyCompletedCount(documentsPartiallyCompletedCount);
    }

    public int getApprovalsToSignNowCount() {
        return realmGet$approvalsToSignNowCount();
    }

    public void setApprovalsToSignNowCount(int approvalsToSignNowCount) {
        realmSet$approvalsToSignNowCount(approvalsToSignNowCount);
    }

    @Override
    public RealmObject clone() {
        // The class literal is passed so the helper can produce a copy of this exact type.
        return eslRealmObject.copyObject(this, TransactionProgress.class);
    }

    /**
     * A new UI object is created on every call, so later changes to this Realm object are not
     * reflected in earlier results. The fully qualified name is needed because both classes are
     * called TransactionProgress.
     */
    public com.renbedex.sdk.ui.models.TransactionProgress convertToUiModelObject() {
        com.renbedex.sdk.ui.models.TransactionProgress transactionProgress = new com.renbedex.sdk.ui.models.TransactionProgress();

        transactionProgress.setDocumentsToCompleteCount(getDocumentsToCompleteCount());
        transactionProgress.setDocumentsCompletedCount(getDocumentsCompletedCount());
        transactionProgress.setDocumentsToConfirmCount(getDocumentsToConfirmCount());
        transactionProgress.setDocumentsConfirmedCount(getDocumentsConfirmedCount());
        transactionProgress.setApprovalsToConfirmCount(getApprovalsToConfirmCount());
        transactionProgress.setApprovalsConfirmedCount(getApprovalsConfirmedCount());
        transactionProgress.setDocumentsPartiallyCompletedCount(getDocumentsPartiallyCompletedCount());
        transactionProgress.setApprovalsToSignNowCount(getApprovalsToSignNowCount());

        return transactionProgress;
    }

    /**
     * These accessors implement the Realm proxy interface. The versions here read and write the
     * fields and serve only unmanaged instances; the generated proxy replaces each of them.
     */
    @Override
    public int realmGet$approvalsConfirmedCount() {
        return approvalsConfirmedCount;
    }

    @Override
    public int realmGet$approvalsToConfirmCount() {
        return approvalsToConfirmCount;
    }

    @Override
    public int realmGet$approvalsToSignNowCount() {
        return approvalsToSignNowCount;
    }

    @Override
    public int realmGet$documentsCompletedCount() {
        return documentsCompletedCount;
    }

    @Override
    public int realmGet$documentsConfirmedCount() {
        return documentsConfirmedCount;
    }

    @Override
    public int realmGet$documentsPartiallyCompletedCount() {
        return documentsPartiallyCompletedCount;
    }

    @Override
    public int realmGet$documentsToCompleteCount() {
        return documentsToCompleteCount;
    }

    @Override
    public int realmGet$documentsToConfirmCount() {
        return documentsToConfirmCount;
    }

    /**
     * The setters store the value as given, without any bounds check or transaction of their own.
     */
    @Override
    public void realmSet$approvalsConfirmedCount(int value) {
        this.approvalsConfirmedCount = value;
    }

    @Override
    public void realmSet$approvalsToConfirmCount(int value) {
        this.approvalsToConfirmCount = value;
    }

    @Override
    public void realmSet$approvalsToSignNowCount(int value) {
        this.approvalsToSignNowCount = value;
    }

    @Override
    public void realmSet$documentsCompletedCount(int value) {
        this.documentsCompletedCount = value;
    }

    @Override
    public void realmSet$documentsConfirmedCount(int value) {
        this.documentsConfirmedCount = value;
    }

    @Override
    public void realmSet$documentsPartiallyCompletedCount(int value) {
        this.documentsPartiallyCompletedCount = value;
    }

    @Override
    public void realmSet$documentsToCompleteCount(int value) {
        this.documentsToCompleteCount = value;
    }

    @Override
    public void realmSet$documentsToConfirmCount(int value) {
        this.documentsToConfirmCount = value;
    }
}
