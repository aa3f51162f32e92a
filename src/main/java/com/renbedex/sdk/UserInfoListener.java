package com.renbedex.sdk;

import android.support.annotation.Keep;

import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.utility.Error;

/**
 * Listener interface for the user info reload request.
 */
@Keep
public interface UserInfoListener {

    /**
     * Called when the user info has been downloaded and stored.
     * @param user The current user
     */
    void userInfoDownloaded(User user);

    /**
     * Called when downloading the user info failed.
     * @param error Error object containing error code and message on why the download has failed
     */
    void userInfoDownloadingFailed(Error error);

}
