package com.renbedex.sdk;

import android.support.annotation.Keep;

import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.utility.Error;

/**
 * Listener interface for the sign up request.
 *
 */
@Keep
public interface SignUpListener {
    /**
     * Called when sign up is succeeded and user info is available.
     * @param user Signed up user
     */
    void signUpSucceeded(User user);

    /**
     * Called when sign up failed.
     * @param error Error object containing error code and message on why signing up has failed
     */
    void signUpFailed(Error error);
}
