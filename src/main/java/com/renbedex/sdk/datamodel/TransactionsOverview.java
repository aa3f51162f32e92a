package com.renbedex.sdk.datamodel;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Numerical overview of:
 * all transactions, transactions that require signature,
 * waiting on others, about to expire, expired, completed, draft, cancelled and in progress.
 */
@Keep
public class TransactionsOverview implements Serializable
{
    /**
     * Number of all transactions.
     */
    private int transactions;
    /**
     * Number of transactions that require user's signature.
     */
    private int requireMySignature;
    /**
     * Number of transactions that wait for others to sign.
     */
    private int waitingOnOthers;
    /**
     * Number of transactions that are about to expire.
     */
    private int aboutToExpire;
    /**
     * Number of all expired transactions.
     */
    private int expired;
    /**
     * Number of completed transactions.
     */
    private int completed;
    /**
     * Number of draft transactions.
     */
    private int draft;
    /**
     * Number of cancelled transactions.
     */
    private int cancelled;
    /**
     * Number of in progress transactions.
     */
    private int inProgress;

    /**
     * Gets the number of all transactions.
     *
     * @return An number representing all transactions.
     */
    public int getTransactions()
    {
        // Each count is stored independently. Nothing derives this total from the category counts
        // or keeps it in step with them, so callers must set it themselves.
        return transactions;
    }

    /**
     * Gets the number of transactions that require personal signature from the user.
     *
     * @return An integer describing the transactions that require personal signature from the user.
     */
    public int getRequireMySignature()
    {
        // Like the other counts, this is 0 until its setter is called. A zero may mean either
        // "none" or "never set".
        return requireMySignature;
    }

    /**
     * Gets the number of transactions that wait for others to sign them.
     *
     * @return The number of transactions that wait for others to sign them.
     */
    public int getWaitingOnOthers()
    {
        return waitingOnOthers;
    }

    /**
     * Gets the number of all the transactions that are about to expire.
     *
     * @return An integer describing the transactions that are about to expire.
     */
    public int getAboutToExpire()
    {
        return aboutToExpire;
    }

    /**
     * Gets the number of all the transactions that have expired.
     *
     * @return An integer describing the transactions that have expired.
     */
    public int getExpired()
    {
        return expired;
    }

    /**
     * Gets the number of all the transactions that have been completed.
     *
     * @return An integer describing the transactions have been completed.
     */
    public int getCompleted()
    {
        return completed;
    }

    /**
     * Gets the number of draft transactions.
     *
     * @return An integer describing the draft transactions.
     */
    public int getDraft()
    {
        return draft;
    }

    /**
     * Gets the number of transactions that have been canceled.
     *
     * @return An integer describing the transactions that have been canceled.
     */
    public int getCancelled()
    {
        return cancelled;
    }

    /**
     * Gets the number of currently in process transactions.
     *
     * @return An integer describing the in progress transactions.
     */
    public int getInProgress()
    {
        return inProgress;
    }

    /**
     * Sets the number of all transactions.
     *
     * @param transactions The number of running transactions.
     */
    public void setTransactions(int transactions)
    {
        // Setters accept any int, including negatives, without validation.
        this.transactions = transactions;
    }

    /**
     * Sets the number of transactions that require personal signature from the user.
     *
     * @param requireMySignature The number of transactions to set.
     */
    public void setRequireMySignature(int requireMySignature)
    {
        this.requireMySignature = requireMySignature;
    }

    /**
     * Sets the number of transactions that wait for others to sign them.
     *
     * @param waitingOnOthers The number of the transactions to set.
     */
    public void setWaitingOnOthers(int waitingOnOthers)
    {
        this.waitingOnOthers = waitingOnOthers;
    }

    /**
     * Sets the number of all the transactions that are about to expire.
     *
     * @param aboutToExpire The number of the transactions to set.
     */
    public void setAboutToExpire(int aboutToExpire)
    {
        this.aboutToExpire = aboutToExpire;
    }

    /**
     * Sets the number of all the transactions that have expired.
     *
     * @param expired The number of the transactions to set.
     */
    public void setExpired(int expired)
    {
        this.expired = expired;
    }

    /**
     * Sets the number of all the transactions that have been completed.
     *
     * @param completed The number of completed transactions.
     */
    public void setCompleted(int completed)
    {
        this.completed = completed;
    }

    /**
     * Sets the number of draft transactions.
     *
     * @param draft The number of the draft transactions to set.
     */
    public void setDraft(int draft)
    {
        this.draft = draft;
    }

    /**
     * Sets the number of transactions that have been canceled.
     *
     * @param cancelled The number of the transactions that have been canceled.
     */
    public void setCancelled(int cancelled)
    {
        // This class declares no serialVersionUID, and it implements Serializable. Renaming or
        // adding fields changes the computed ID, so instances serialized before the change will
        // fail to deserialize.
        this.cancelled = cancelled;
    }

    /**
     * Sets the number of currently in process transactions.
     *
     * @param inProgress The number of the currently in progress transactions to set.
     */
    public void setInProgress(int inProgress)
    {
        this.inProgress = inProgress;
    }
}
