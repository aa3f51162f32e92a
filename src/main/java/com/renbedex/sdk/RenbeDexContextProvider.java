package com.renbedex.sdk;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * Supplies the host application's context to the SDK. It must be handed to
 * RenbeDex.setContextProvider before any other SDK call.
 */
@Keep
public interface RenbeDexContextProvider {

    /**
     * @return The application context the SDK uses for resources, files, storage and broadcasts.
     */
    Context getApplicationContext();

}
