package com.renbedex.sdk;

import android.support.annotation.Keep;

import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.utility.Error;

/**
 * Kept through code shrinking because the app implements it. transactionId is passed on failure
 * since no Transaction object exists then.
 */
@Keep
public interface DownloadTransactionListener {

	/**
	 * Callback used to return the downloaded transaction.
	 *
	 * @param transaction Downloaded transaction.
	 */
	void downloadTransactionSucceeded(Transaction transaction);

	/**
	 * Callback when the download failed, returns an error describing the details.
	 *
	 * @param transactionId The id of the target transaction.
	 * @param error Error cannot be null.
	 *              Provides error details.
	 *              Do not perform any business logic on this error message since
	 *              it might be subject to change without prior notice.
	 */
	void downloadTransactionFailed(String transactionId, Error error);

}
