/*
 * Serializable holder for counts of documents and approvals at each stage of a transaction's
 * progress, set and read through plain accessors with no logic. Every count starts at 0. Nothing
 * here keeps the counts consistent with one another, for example completed plus partially
 * completed within the to-complete total, or rejects negative values, so callers must set each
 * counter themselves.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class TransactionProgress implements Serializable {
    /**
     * The counters are independent ints; serialization carries all eight as they are, including
     * any that were never set and so remain 0.
     */
    private int documentsToCompleteCount;
    private int documentsPartiallyCompletedCount;
    private int documentsCompletedCount;
    private int documentsToConfirmCount;
    private int documentsConfirmedCount;
    private int approvalsToConfirmCount;
    private int approvalsConfirmedCount;
    private int approvalsToSignNowCount;

    public int getDocumentsToCompleteCount() {
        return documentsToCompleteCount;
    }

    public void setDocumentsToCompleteCount(int documentsToCompleteCount) {
        this.documentsToCompleteCount = documentsToCompleteCount;
    }

    public int getDocumentsCompletedCount() {
        return documentsCompletedCount;
    }

    public void setDocumentsCompletedCount(int documentsCompletedCount) {
        this.documentsCompletedCount = documentsCompletedCount;
    }

    public int getDocumentsToConfirmCount() {
        return documentsToConfirmCount;
    }

    public void setDocumentsToConfirmCount(int documentsToConfirmCount) {
        this.documentsToConfirmCount = documentsToConfirmCount;
    }

    public int getDocumentsConfirmedCount() {
        return documentsConfirmedCount;
    }

    public void setDocumentsConfirmedCount(int documentsConfirmedCount) {
        this.documentsConfirmedCount = documentsConfirmedCount;
    }

    public int getApprovalsToConfirmCount() {
        return approvalsToConfirmCount;
    }

    public void setApprovalsToConfirmCount(int approvalsToConfirmCount) {
        this.approvalsToConfirmCount = approvalsToConfirmCount;
    }

    public int getApprovalsConfirmedCount() {
        return approvalsConfirmedCount;
    }

    public void setApprovalsConfirmedCount(int approvalsConfirmedCount) {
        this.approvalsConfirmedCount = approvalsConfirmedCount;
    }

    public int getDocumentsPartiallyCompletedCount() {
        return documentsPartiallyCompletedCount;
    }

    public void setDocumentsPartiallyCompletedCount(int documentsPartiallyCompletedCount) {
        this.documentsPartiallyCompletedCount = documentsPartiallyCompletedCount;
    }

    public int getApprovalsToSignNowCount() {
        return approvalsToSignNowCount;
    }

    public void setApprovalsToSignNowCount(int approvalsToSignNowCount) {
        this.approvalsToSignNowCount = approvalsToSignNowCount;
    }
}
