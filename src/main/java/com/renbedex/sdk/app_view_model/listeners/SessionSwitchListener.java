/*
 * Callback interface that reports whether a session switch succeeded, giving a transaction id, or
 * failed with an error.
 */
package com.renbedex.sdk.app_view_model.listeners;

import android.support.annotation.Keep;

@Keep
public interface SessionSwitchListener {
    void sessionSwitchedSuccessfully(String transactionId);
    void sessionSwitchFailed(com.renbedex.sdk.utility.Error error);
}
