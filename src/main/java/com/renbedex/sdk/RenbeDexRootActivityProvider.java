package com.renbedex.sdk;

import android.app.Activity;
import android.support.annotation.Keep;

/**
 * Supplies the activity from which the SDK starts its own screens.
 */
@Keep
public interface RenbeDexRootActivityProvider {

    /**
     * @return The activity currently in the foreground, from which the SDK's screens are started.
     */
    Activity getRootActivityForSdkUserInterface();

}
