package com.renbedex.sdk.backend.sync;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.R;

/**
 * Contains the transaction ID, transaction name, the number of total operations of a request,
 * the number of remaining operations that need to be synchronized, the synchronization status,
 * and optionally the error type in case the synchronization failed.
 */
@Keep
public class SyncTransactionItem
{
    /**
     * Synchronization status.
     */
    @Keep
    public enum SyncStatus
    {
        /**
         * Waiting.
         */
        WAITING,
        /**
         * Pending.
         */
        PENDING,
        /**
         * Sync auto.
         */
        SYNCING_AUTO,
        /**
         * Sync manual.
         */
        SYNCING_MANUAL,
        /**
         * Completed.
         */
        COMPLETED,
        /**
         * Failed.
         */
        FAILED
    }

    /**
     * The most common error types that can happen during a synchronization.
     */
    @Keep
    public enum ErrorType
    {
        /**
         * User doesn't have access to the requested deleted package.
         */
        CAN_NOT_ACCESS_DELETED_PACKAGE,
        /**
         * User is not able to change a deleted package.
         */
        CAN_NOT_EDIT_DELETED_PACKAGE,
        /**
         * User doesn't have the appropriate rights.
         */
        USER_DOESNT_HAVE_RIGHTS,
        /**
         * Uploading a document is not allowed.
         */
        DOCUMENT_UPLOAD_NOT_ALLOWED,
        /**
         * An unknown error type.
         */
        UNKNOWN;

        /**
         * Gets the localized description of this {@link ErrorType}.
         *
         * @param context Context for reading the localized text.
         * @return The localized description.
         */
        @Keep
        public String getDescription(Context context)
        {
            // UNKNOWN and any constant without a case here fall through to the generic server
            // error text below. With no default branch, the compiler does not force a new constant
            // to get its own message.
            switch (this)
            {
                case CAN_NOT_ACCESS_DELETED_PACKAGE:
                    return context.getString(R.string.cannotAccessDeletedPackage);

                case CAN_NOT_EDIT_DELETED_PACKAGE:
                    return context.getString(R.string.cannotEditDeletedPackage);

                case USER_DOESNT_HAVE_RIGHTS:
                    return context.getString(R.string.failedToRetrieveSession);

                case DOCUMENT_UPLOAD_NOT_ALLOWED:
                    return context.getString(R.string.documentUploadNotAllowed);
            }

            // Reached for UNKNOWN and for any constant not listed in the switch.
            return context.getString(R.string.unknownServerError);
        }
    }

    /**
     * transactionId, the operation counts and errorType have package access, so other classes in
     * this package can change them after construction. Only transactionName is fixed once the
     * constructor has set it.
     */
    String transactionId;
    protected SyncStatus status;
    private String transactionName;
    int totalOperations;
    int remainingOperations;
    /**
     * The constructor never sets this, so it stays null until a class in this package assigns it.
     */
    @Nullable ErrorType errorType;


    /**
     * Creates a new Synchronization item.
     *
     * @param transactionId       Transaction ID.
     * @param transactionName     Transaction name.
     * @param totalOperations     Total operations set for this transaction.
     * @param remainingOperations Remaining operations that should be synced.
     * @param status              {@link SyncStatus} set for this transaction.
     */
    public SyncTransactionItem(String transactionId, String transactionName, int totalOperations,
                               int remainingOperations, SyncStatus status)
    {
        // Values are stored as given. Nothing checks that remainingOperations lies between 0 and
        // totalOperations, or that the ID, name or status is non-null.
        this.transactionId = transactionId;
        this.transactionName = transactionName;
        this.totalOperations = totalOperations;
        this.remainingOperations = remainingOperations;
        this.status = status;
    }

    /**
     * Gets the transaction ID.
     *
     * @return The Transaction ID.
     */
    public String getTransactionId()
    {
        return transactionId;
    }

    /**
     * Gets the synchronization status set for this transaction.
     *
     * @return The {@link SyncStatus}.
     */
    public SyncStatus getStatus()
    {
        return status;
    }

    /**
     * Gets the transaction name.
     *
     * @return The Transaction name.
     */
    public String getTransactionName()
    {
        return transactionName;
    }

    /**
     * Gets the total operations that this transaction needs to sync to the server.
     *
     * @return The total number of operations.
     */
    public int getTotalOperations()
    {
        return totalOperations;
    }

    /**
     * Gets the remaining operations that this transaction still did not sync to the server.
     *
     * @return The number of remaining operations.
     */
    public int getRemainingOperations()
    {
        return remainingOperations;
    }

    /**
     * Gets only the sync failures' {@link ErrorType}.
     *
     * @return The {@link ErrorType}.
     */
    @Nullable
    public ErrorType getErrorType()
    {
        return errorType;
    }

}
