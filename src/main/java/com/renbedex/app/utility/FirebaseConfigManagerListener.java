/*
 * Receives the whole settings map each time FirebaseConfigManager publishes its values.
 */
package com.renbedex.app.utility;

import java.util.Map;

interface FirebaseConfigManagerListener
{
    void settingsFetched(Map<String, Object> values);
}
