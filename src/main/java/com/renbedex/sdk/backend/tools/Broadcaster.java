package com.renbedex.sdk.backend.tools;

import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.renbedex.sdk.RenbeDex;

import java.util.Map;

/**
 * Contains various broadcast IDs and helper functions to facilitate broadcasting within the SDK.
 */
@Keep
public class Broadcaster
{
    /**
     * Broadcast ID for billing update.
     */
    public final static String BILLING_UPDATE_BROADCAST_ID = "com.renbedex.sdk.BillingInfoDidUpdateNotification";

    /**
     * Broadcast ID for network reachability change.
     */
    public final static String REACHABILITY_BROADCAST_ID = "com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI";

    /**
     * Broadcast ID to be notified about recipients' signing order.
     */
    public final static String ORDERED_SIGNING_CHANGED_BROADCAST = "com.renbedex.sdk.orderedSigningChangedNotification";

    /**
     * Broadcast ID for transaction update
     */
    public final static String TRANSACTION_UPDATE_ID = "com.renbedex.sdk.TransactionUpdate";

    /**
     * Broadcast ID to take a snapshot of the content for accessibility.
     */
    public final static String SNAPSHOT_BROADCAST = "com.renbedex.sdk.TakeSnapshot";

    /**
     * Broadcast ID for adding document to the createTransaction transaction.
     */
    public static final String CREATE_TRANSACTION_ADD_DOCUMENT = "com.renbedex.sdk.createTransaction.addDocumentNotification";

    /**
     * Broadcasts to inner instances of the SDK.
     *
     * @param ID         Broadcast ID used for sending/receiving.
     * @param extradata  Data to be send ocasionally for further processing.
     */
    public static void broadcast(String ID, @Nullable Map<String, Object> extradata)
    {
        // The broadcast ID becomes the intent action, so only receivers registered for exactly
        // this ID get the intent.
        Intent intent = new Intent(ID);

        if (extradata != null)
        {
            // Add data to the intent.
            for (String key : extradata.keySet())
            {
                Object item = extradata.get(key);
                // Null values are skipped, so receivers see the key as absent rather than holding
                // null.
                if (item == null)
                    continue;

                // The exact class is compared, not instanceof.
                if (String.class.equals(item.getClass()))
                {
                    intent.putExtra(key, (String) item);
                }
                else if (Boolean.class.equals(item.getClass()))
                {
                    intent.putExtra(key, (Boolean) item);
                }
                else if (boolean.class.equals(item.getClass()))
                {
                    intent.putExtra(key, (boolean) item);
                }
                else if (Integer.class.equals(item.getClass()))
                {
                    intent.putExtra(key, (int) (Integer) item);
                }
                else
                {
                    // Every other type is cast to Parcelable. Longs and other non-Parcelable
                    // values throw ClassCastException, which is printed and swallowed. That key
                    // is dropped and the broadcast is still sent.
                    try
                    {
                        intent.putExtra(key, (Parcelable) item);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }

        }

        // LocalBroadcastManager delivers only within this app's process, using the application
        // context held by RenbeDex.
        LocalBroadcastManager.getInstance(RenbeDex.getApplicationContext()).sendBroadcast(intent);
    }


}
