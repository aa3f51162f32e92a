package io.realm;

/**
 * Declares int accessors for eight progress counters. Three cover approvals: confirmed, to confirm
 * and to sign now. Five cover documents: completed, confirmed, partially completed, to complete
 * and to confirm. All are primitive ints, so none is ever null.
 */
public interface TransactionProgressRealmProxyInterface {
    public int realmGet$approvalsConfirmedCount();
    public void realmSet$approvalsConfirmedCount(int value);
    public int realmGet$approvalsToConfirmCount();
    public void realmSet$approvalsToConfirmCount(int value);
    public int realmGet$approvalsToSignNowCount();
    public void realmSet$approvalsToSignNowCount(int value);
    public int realmGet$documentsCompletedCount();
    public void realmSet$documentsCompletedCount(int value);
    public int realmGet$documentsConfirmedCount();
    public void realmSet$documentsConfirmedCount(int value);
    public int realmGet$documentsPartiallyCompletedCount();
    public void realmSet$documentsPartiallyCompletedCount(int value);
    public int realmGet$documentsToCompleteCount();
    public void realmSet$documentsToCompleteCount(int value);
    public int realmGet$documentsToConfirmCount();
    public void realmSet$documentsToConfirmCount(int value);
}
