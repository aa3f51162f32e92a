/*
 * Checked exception for sync queue operations, carrying only a message.
 */
package com.renbedex.sdk;

import android.support.annotation.Keep;

@Keep
public class SyncQueueException extends Exception {
    public SyncQueueException(String info) {
        super(info);
    }
}
