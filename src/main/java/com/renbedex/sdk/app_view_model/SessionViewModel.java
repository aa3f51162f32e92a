package com.renbedex.sdk.app_view_model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.network.APICall;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.backend.sync.SyncQueueRunner;
import com.renbedex.sdk.utility.Error;
import com.renbedex.sdk.utility.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for managing session tokens.
 */
public class SessionViewModel {

    /**
     * Marker stored as the main token while offline. It is set locally, not received from the
     * server.
     */
    public static final String OFFLINE_SESSION_TOKEN = "OFFLINE_SESSION_TOKEN";
    public static final String SESSION_TOKEN_KEY = "sessionToken";
    /**
     * The main token is never null: setters turn null into an empty string, and empty means no
     * token is cached.
     */
    private static String token = "";
    /**
     * Signer tokens are cached under "transactionId_signerId" and stay until
     * removeTokenForSigner() is called.
     */
    private static Map<String, String> signerTokens = new HashMap<String, String>();

    private static ReachabilityListener reachabilityListener = new ReachabilityListener();

    static {
        // Registered once in the static initializer, so the application context must be available
        // when this class is first used.
        IntentFilter networkConnectivityBroadcastIntentFilter =
                new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI");
        LocalBroadcastManager.getInstance(RenbeDex.getApplicationContext()).
                registerReceiver(reachabilityListener, networkConnectivityBroadcastIntentFilter);
    }

    private static class ReachabilityListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Regaining connectivity re-enables and restarts the sync queue. Losing it swaps the
            // main token for the offline marker.
            if (intent.getAction().equals("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI")) {
                boolean connected = intent.getExtras().getBoolean("connected");
                if (connected) {
                    SyncQueueRunner.disableSync = false;
                    SyncQueueRunner.sync();
                } else {
                    setOfflineSessionToken();
                }
            }
        }
    }

    /**
     * Set main session token to offline session token.
     */
    public static void setOfflineSessionToken() {
        token = OFFLINE_SESSION_TOKEN;
    }

    /**
     * Set main session token to the given one.
     *
     * @param mainToken Main session's token
     */
    public static void setMainToken(String mainToken) {
        token = mainToken == null ? "" : mainToken;
    }

    /**
     * Get main session token for current user.
     *
     * @return Session token
     */
    public static String getMainToken() {
        return token;
    }

    /**
     * Get main session token for current user in synchronous manner.
     * Returned map will contain either key "error" with object of class {@link Error} as value or
     * key "sessionToken" with string as value.
     *
     * @return Map containing either "error" or "sessionToken" as key
     */
    public static Map<String, Object> getMainTokenFromServerSync() {
        // Without a connection no request is made, and the cached token is left as it is.
        if (!Reachability.getSharedInstance().isConnected()) {
            return Error.getErrorMap("error", Error.missingConnectionError);
        }

        Identity identity = Identity.getIdentity();

        if (identity != null && identity.getEmail() != null &&
                (identity.getPassword() == null || identity.getPassword().isEmpty())) {
            // No stored password: the user has to log in again

            if (RenbeDex.getInstance().getListener() != null) {
                RenbeDex.getInstance().getListener().loginNeeded();
                // Sync is paused only when a listener exists. Without one, only the error is
                // returned.
                SyncQueueRunner.disableSync = true;
            }

            // This is the same -11001 error the async variant reports, so callers can handle both
            // paths alike.
            return Error.getErrorMap("error", new Error(Error.SESSION_TOKEN_EXPIRED,
                    "error.sessionTokenExpired", "Session token expired. Need to re-login with new one."));
        }

        // In the else branch the email and the password are both non-empty, because the check
        // above already returned otherwise.
        if (identity == null || identity.getEmail() == null || identity.getEmail().isEmpty()) {
            return Error.getErrorMap("error", new Error(-2,
                    "error.missingFiled", "user not logged in, or missing field (email/password)"));
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            Map<String, Object> result = new HashMap<String, Object>();

            params.put("email", identity.getEmail());
            params.put("password", identity.getPassword());

            Map<String, Object> response = APICall.executeSync(
                    "/auth",
                    APICall.Method.POST,
                    null,
                    params,
                    null,
                    null,
                    null,
                    null);

            // A successful login also replaces the cached main token.
            if (response != null && response.get(SESSION_TOKEN_KEY) != null) {
                result.put(SESSION_TOKEN_KEY, response.get(SESSION_TOKEN_KEY));
                token = (String) response.get(SESSION_TOKEN_KEY);
            } else if (response != null && response.get("error") != null) {
                result.put("error", response.get("error"));
            } else {
                result.put("error", Error.unknownError);
            }

            Error error = (Error) result.get("error");

            // Any failure other than code -1004, including an unknown one, raises loginNeeded and
            // pauses sync.
            if (error != null && RenbeDex.getInstance().getListener() != null && error.getCode() != Error.NETWORK_DISCONNECTED) {
                RenbeDex.getInstance().getListener().loginNeeded();
                SyncQueueRunner.disableSync = true;
            }

            return result;
        }
    }

    /**
     * Get main session token for current user in asynchronous manner.
     *
     * @param listener Listener which will be called after request completes
     */
    public static void getMainTokenFromServerAsync(@NonNull final APICall.APICallListener listener) {
        // A null listener is tolerated despite @NonNull, and no request is made.
        if (listener == null) {
            return;
        }

        Identity identity = Identity.getIdentity();

        if (identity != null && identity.getEmail() != null &&
                (identity.getPassword() == null || identity.getPassword().isEmpty())) {
            // No stored password: the user has to log in again

            if (RenbeDex.getInstance().getListener() != null) {
                RenbeDex.getInstance().getListener().loginNeeded();
                SyncQueueRunner.disableSync = true;
            }

            listener.requestFailed(new Error(Error.SESSION_TOKEN_EXPIRED, "error.sessionTokenExpired",
                    "Session token expired. Need to re-login with new one."));

            return;
        }

        // Both email and password must be non-empty; otherwise the listener gets -6003.
        if (identity != null && identity.getPassword() != null && !identity.getPassword().isEmpty() &&
                identity.getEmail() != null && !identity.getEmail().isEmpty()) {

            String username = identity.getEmail();
            String password = identity.getPassword();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("email", username);
            params.put("password", password);

            // APICall has already stored the new main token before this listener runs.
            // The result goes to the listener as it is.
            APICall.execute("/auth", APICall.Method.POST, null, params, new APICall.APICallListener() {
                @Override
                public void requestSucceeded(Object result) {
                    listener.requestSucceeded(result);
                }

                @Override
                public void requestFailed(Error error) {
                    // The caller's listener is notified before loginNeeded is raised.
                    listener.requestFailed(error);

                    if (error != null && RenbeDex.getInstance().getListener() != null && error.getCode() != Error.NETWORK_DISCONNECTED) {
                        RenbeDex.getInstance().getListener().loginNeeded();
                        SyncQueueRunner.disableSync = true;
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.requestFailed(new Error(Error.NOT_YET_LOGGED_IN_ERROR, "initialLoginMissing", "Username or password missing. " + "User must have been logged in at least once."));
            }
        }
    }

    /**
     * Get session token for particular signer.
     * Returned map will contain either key "error" with object of class {@link Error} as value or
     * key "sessionToken" with string as value.
     *
     * @param transactionId Transaction ID
     * @param signerId      Signer ID
     * @return Map containing either "error" or "sessionToken" as key
     */
    public static Map<String, Object> getTokenForSigner(@NonNull String transactionId, @NonNull String signerId) {
        // The cache is checked first, so a cached signer token is returned even when offline.
        String sessionToken = signerTokens.get(getSignerTokenKey(transactionId, signerId));
        Map<String, Object> result = new HashMap<String, Object>();

        // Null IDs fall back to the main token. It is fetched only when none is cached.
        if (transactionId == null || signerId == null) {
            if (token == null || token.isEmpty()) {
                return getMainTokenFromServerSync();
            } else {
                result.put(SESSION_TOKEN_KEY, token);

                return result;
            }
        }

        // Only a cache miss needs the network. When offline, the connection error is returned
        // without calling the server.
        if (sessionToken == null) {
            if (!Reachability.getSharedInstance().isConnected()) {
                return Error.getErrorMap("error", Error.missingConnectionError);
            }

            return getTokenForSignerFromServerSync(transactionId, signerId);
        }

        result.put(SESSION_TOKEN_KEY, sessionToken);

        return result;
    }

    /**
     * Get session token for particular signer in synchronous manner.
     * Returned map will contain either key "error" with object of class {@link Error} as value or
     * key "sessionToken" with string as value.
     *
     * @param transactionId Transaction ID
     * @param signerId      Signer ID
     * @return Map containing either "error" or "sessionToken" as key
     */
    public static Map<String, Object> getTokenForSignerFromServerSync(@NonNull String transactionId,
                                                                      @NonNull String signerId) {
        if (transactionId == null || signerId == null) {
            return Error.getErrorMap("error", new Error(-2,
                    "error.missingFiled", "transaction ID and signer ID must not be null"));
        }

        Map<String, Object> result = new HashMap<String, Object>();
        Map<String, String> path = new HashMap<String, String>();

        path.put("transactionId", transactionId);
        path.put("signerId", signerId);

        // The IDs are substituted into the placeholders from the path map, and the session is
        // requested with inPerson=true.
        Map<String, Object> response = APICall.executeSync(
                "/api/sessions/?package={transactionId}&signer={signerId}&inPerson=true",
                APICall.Method.POST,
                path,
                null,
                null,
                null,
                null,
                null);

        if (response != null && response.get("error") != null) {
            Error error = (Error) response.get("error");
            // An unauthorized sender session triggers one main-token login, then the whole request
            // is repeated. If that login fails, its error is returned instead.
            if (error.isUnAuthorizedSessionErrorForSender()) {
                Map<String, Object> loginResult = getMainTokenFromServerSync();

                if (loginResult != null && loginResult.get(SESSION_TOKEN_KEY) != null) {
                    token = (String) loginResult.get(SESSION_TOKEN_KEY);

                    return getTokenForSignerFromServerSync(transactionId, signerId);
                } else if (loginResult != null && loginResult.get("error") != null) {
                    result.put("error", loginResult.get("error"));
                } else {
                    result.put("error", Error.unknownError);
                }
            } else {
                result.put("error", error);
            }
        } else if (response != null && response.get("code") != null) {
            result.put("error", new Error(response));
        } else if (response != null && response.get(SESSION_TOKEN_KEY) != null) {
            String sessionToken = (String) response.get(SESSION_TOKEN_KEY);
            result.put(SESSION_TOKEN_KEY, sessionToken);

            // Only successful tokens are cached. Errors leave the cache untouched, so the next
            // call asks the server again.
            signerTokens.put(getSignerTokenKey(transactionId, signerId), sessionToken);
        } else {
            result.put("error", Error.unknownError);
        }

        return result;
    }

    /**
     * Clear main token.
     */
    public static void clearMainToken() {
        token = "";
    }

    /**
     * Remove token of particular signer.
     *
     * @param transactionId Transaction ID
     * @param signerId      Signer ID
     */
    public static void removeTokenForSigner(String transactionId, String signerId) {
        // The key must be built exactly as in getTokenForSignerFromServerSync, or the entry is not
        // found.
        String removed = signerTokens.remove(getSignerTokenKey(transactionId, signerId));
        Log.d("SYNC", "Removed token from tokens map: " + (removed != null) + "\nkey: " + getSignerTokenKey(transactionId, signerId));
    }

    /**
     * Fetch a new main session token, then start the given API call and run the given action on the main thread.
     * If fetching the token fails, the API call's listener is notified.
     *
     * @param callBeforeTokenRenew Actual API call
     * @param runAfterTokenRenew   Action that will be executed on the main thread after token renewal
     */
    public static void runApiCallAfterMainTokenRefreshAsync(@Nullable final APICall callBeforeTokenRenew, @Nullable final Runnable runAfterTokenRenew) {
        // The API call is started only after a successful login. On failure it never starts, and
        // only its listener hears of the error.
        getMainTokenFromServerAsync(new APICall.APICallListener() {

            @Override
            public void requestSucceeded(Object result) {
                if (callBeforeTokenRenew != null)
                    callBeforeTokenRenew.start();

                // The action is posted to the main thread after start() returns.
                if (runAfterTokenRenew != null) {
                    Util.runOnMainThread(new Util.MainThreadListener() {
                        @Override
                        public void executeOnMainThread() {
                            runAfterTokenRenew.run();
                        }
                    });
                }
            }

            @Override
            public void requestFailed(Error error) {
                if (callBeforeTokenRenew != null && callBeforeTokenRenew.getListener() != null) {
                    callBeforeTokenRenew.getListener().requestFailed(error);
                }
            }
        });
    }

    private static String getSignerTokenKey(String transactionId, String signerId) {
        // For example, transaction "t1" and signer "s2" give "t1_s2". A null ID becomes the text
        // "null".
        return transactionId + "_" + signerId;
    }
}
