package com.renbedex.sdk;

import android.support.annotation.Keep;

import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.utility.Error;

/**
 * Kept through code shrinking because the app implements it, and the SDK calls it by these exact
 * method names.
 */
@Keep
public interface AuthenticationListener {

	/**
	 * Callback used when authenticate succeeded.
	 *
	 * @param user The authenticated user.
	 * @param isFirstLoggedIn True if this is the first time
	 *                        local user log into the running renbeDex mobile SDK instance.
	 */
	void loginSucceeded(User user, boolean isFirstLoggedIn);

	/**
	 * Callback when authenticate failed, returns an error describing the details.
	 *
	 * @param error Error cannot be null.
	 *              Provides error details.
	 *              Do not perform any business logic on this error message since
	 *              it might be subject to change without prior notice.
	 */
	void loginFailed(Error error);

}
