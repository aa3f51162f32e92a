/*
 * Checked exception for an unknown transaction id, which it embeds in its message.
 */
package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;

@Keep
public class TransactionNotFoundException extends Exception
{
	public TransactionNotFoundException(String transactionId)
	{
		super("Transaction with id " + transactionId + " not found!");
	}
}
