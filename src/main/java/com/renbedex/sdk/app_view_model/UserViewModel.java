/*
 * Signs a user in, up and out, and keeps the locally stored identity, session token, consent
 * document and designer settings in step with the server. Each public entry point first validates
 * its input, then branches on connectivity: offline login checks against the stored identity,
 * while online work chains asynchronous APICall requests. Successful logins and signups pass
 * through the same chain: refresh the user profile into Identity, load the folder map, start a
 * sync, then fetch consent once per install. Results and errors reach the caller's listener
 * through Util.runOnMainThread in most paths. Shared state lives in Identity, SessionViewModel and
 * ObjectPersistentManager keys, which logout clears.
 */
package com.renbedex.sdk.app_view_model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.Log;

import com.renbedex.sdk.AuthenticationListener;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.SignUpListener;
import com.renbedex.sdk.UserInfoListener;
import com.renbedex.sdk.backend.datastore.ObjectPersistentManager;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction;
import com.renbedex.sdk.backend.datastore.system.UserInfo;
import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.backend.network.APICall;
import com.renbedex.sdk.backend.network.FileAPI;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.backend.sync.SyncQueueRunner;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.ui.models.Ceremony;
import com.renbedex.sdk.utility.Error;
import com.renbedex.sdk.utility.Util;

import java.util.HashMap;
import java.util.Map;

@Keep public class UserViewModel {

    private final static String TAG = "UserViewModel";

    /**
     * Authenticates with email and password and reports to the listener exactly once, either
     * loginSucceeded or loginFailed. The boolean passed to loginSucceeded is false for an offline
     * login and true for an online one.
     */
    public static void login(final String email, final String password, final AuthenticationListener listener) {

            /**validations**/
        Error error = null;
        // Checks run in sequence and each one overwrites the previous error, so the last failing
        // check wins. With both email and password empty, the caller gets EMAIL_MISSING_ERROR, not
        // PASSWORD_MISSING_ERROR.
        if (password == null || password.isEmpty())
            error = new Error(Error.PASSWORD_MISSING_ERROR, "password.missing.error", "password can not be null or empty.");
        if (email == null || email.isEmpty()) {
            error = new Error(Error.EMAIL_MISSING_ERROR, "email.missing.error", "email can not be null or empty.");
        }

        // Validation failures are reported synchronously on the caller's thread, before any
        // network or main-thread hop.
        if (error != null) {
            if (listener != null)
                listener.loginFailed(error);
            return;
        }
            /**validations**/

        if (!Reachability.getSharedInstance().isConnected()) {
            // Offline login can only succeed against an identity stored by an earlier online
            // login. The folder map is loaded here, on the calling thread, before the result is
            // posted to the main thread.
            final boolean loginSuccessful = Identity.verifyOfflineLogin(email, password);
            if (loginSuccessful) {
                ResourceManager.loadFoldersMap();
            }
            Util.runOnMainThread(new Util.MainThreadListener() {
                @Override public void executeOnMainThread() {
                    if (loginSuccessful) {
                        User user = getUserDetails();
                        // An offline session token is installed so later SessionViewModel users
                        // have a token while disconnected.
                        SessionViewModel.setOfflineSessionToken();

                        if (Identity.getIdentity() != null) {
                            Identity.getIdentity().setUserLoggedIn(true);
                        }
                        if (listener != null) {
                            listener.loginSucceeded(user, false);
                        }

                    } else if (listener != null) {
                        // With no stored identity, an offline login can never succeed, so the
                        // caller gets a distinct error. A stored identity whose check failed is
                        // reported as a wrong username/password pair.
                        if (Identity.getIdentity() == null) {
                            Error e = new Error(Error.OFFLINE_LOGIN_IMPOSSIBLE_ERROR, "login.offlineLoginImpossible.error", "Offline login is only possible when user has at least logged in (online) once.");
                            listener.loginFailed(e);
                        } else {
                           Error e = new Error(Error.USER_NAME_PASSWORD_COMBINATION_ERROR,
                                   "login.userNamePasswordCombination.error", "username and password combination is incorrect.");
                            listener.loginFailed(e);
                        }
                    }
                }
            });
            return;
        }


        // The identity is captured before the request so the account that was active before this
        // login can be compared with the email just authenticated.
        final Identity currentIdentity = Identity.getIdentity();

        Map<String, Object> post = new HashMap<>();
        post.put("email", email);
        post.put("password", password);

        APICall.execute("/auth", APICall.Method.POST, null, post, Map.class, new APICall.APICallListener() {

            @Override
            public void requestSucceeded(Object data) {

                if (currentIdentity != null) {
                    // Switching to a different account wipes the previous user's local data
                    // (transactions, sync queue, consent flag, settings). logout(false) keeps the
                    // main session token.
                    if (!currentIdentity.getEmail().equals(email)) {
                        UserViewModel.logout(false);
                    }
                }

                Log.d(TAG, "Login Success.");
                Log.d(TAG, "Reloading user data");

                // After /auth succeeds, the login is not reported until the profile reload and
                // consent download have both finished. A failure in either step turns the whole
                // login into loginFailed.
                UserViewModel.reloadUserData(new APICall.APICallListener() {
                    @Override public void requestSucceeded(final Object response) {
                        // The password is saved only after the reload has refreshed Identity, so
                        // it is attached to the newly stored identity.
                        Identity.updateIdentityPassword(password);
                        Identity.updateLastSessionToken(SessionViewModel.getMainToken());

                        if (Identity.getIdentity() != null) {
                            Identity.getIdentity().setUserLoggedIn(true);
                        }

                        ResourceManager.loadFoldersMap();

                        SyncQueueRunner.sync();

                        Log.d(TAG, "Reload user data Success.");
                        Log.d(TAG, "Downloading consent");

                        UserViewModel.downloadConsent(new APICall.APICallListener() {
                            @Override public void requestSucceeded(Object object) {
                                Log.d(TAG, "Consent download Success.");

                                Util.runOnMainThread(new Util.MainThreadListener() {
                                    @Override public void executeOnMainThread() {
                                        // response is the enriched user map that reloadUserData
                                        // delivers, not the /auth body. The User is therefore
                                        // built from profile data including account, address and
                                        // signature.
                                        Map data = (Map) response;
                                        if (listener != null) {
                                            User user = new User(data);
                                            listener.loginSucceeded(user, true);
                                        }
                                    }
                                });
                            }

                            @Override public void requestFailed(final Error error) {
                                Util.runOnMainThread(new Util.MainThreadListener() {
                                    @Override public void executeOnMainThread() {
                                        if (listener != null) {
                                            listener.loginFailed(error);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override public void requestFailed(final Error error) {
                        Util.runOnMainThread(new Util.MainThreadListener() {
                            @Override public void executeOnMainThread() {
                                if (listener != null) {
                                    // Same mapping as the /auth failure handler below. Any non-401
                                    // error passes through unchanged. A 401 becomes a
                                    // username/password combination error, or
                                    // ACCOUNT_SUSPENDED_ERROR when the server's message key
                                    // reports a suspension after failed logins.
                                    if (error.getCode() != Error.UNAUTHORIZED_HTTP_CALL) {
                                        listener.loginFailed(error);
                                    } else {
                                        Error e = new Error(Error.USER_NAME_PASSWORD_COMBINATION_ERROR,
                                                "login.userNamePasswordCombination.error", "username and password combination is incorrect.");
                                        if ("error.unauthorised.accountSuspendedDueToFailedLogins".equals(error.getMessageKey())) {
                                            e = new Error(Error.ACCOUNT_SUSPENDED_ERROR,
                                                    "login.AccountSuspended.error", "User account has been suspended due to multiple failed login attempts.");
                                        }
                                        listener.loginFailed(e);
                                    }
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void requestFailed(final Error error) {

                Util.runOnMainThread(new Util.MainThreadListener() {
                    @Override public void executeOnMainThread() {
                        if (listener != null) {
                            if (error.getCode() != Error.UNAUTHORIZED_HTTP_CALL) {
                                listener.loginFailed(error);
                            } else {
                                Error e = new Error(Error.USER_NAME_PASSWORD_COMBINATION_ERROR,
                                        "login.userNamePasswordCombination.error", "username and password combination is incorrect.");
                                if ("error.unauthorised.accountSuspendedDueToFailedLogins".equals(error.getMessageKey())) {
                                    e = new Error(Error.ACCOUNT_SUSPENDED_ERROR,
                                            "login.AccountSuspended.error", "User account has been suspended due to multiple failed login attempts.");
                                }
                                listener.loginFailed(e);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Logs in by reusing an existing session token instead of credentials. With no network, the
     * token is checked against the last token stored by an online login.
     */
    public static void login(final String sessionToken, final AuthenticationListener listener) {
        Error error = null;

        if (sessionToken==null || sessionToken.isEmpty())
            error = new Error(Error.SESSION_TOKEN_MISSING_ERROR, "sessionToken.missing.error", "Session token can not be null or empty.");

        if (error != null) {
            if (listener != null)
                listener.loginFailed(error);
            return;
        }

        if (!Reachability.getSharedInstance().isConnected()) {
            // Succeeds offline only when a stored identity exists and its last session token
            // matches sessionToken.
            final boolean loginSuccessful = Identity.verifyOfflineLogin(sessionToken);
            if (loginSuccessful) {
                ResourceManager.loadFoldersMap();
            }
            Util.runOnMainThread(new Util.MainThreadListener() {
                @Override public void executeOnMainThread() {
                    if (loginSuccessful) {
                        if (Identity.getIdentity() != null) {
                            Identity.getIdentity().setUserLoggedIn(true);
                        }
                        User user = getUserDetails();

                        SessionViewModel.setOfflineSessionToken();

                        if (listener != null) {
                            listener.loginSucceeded(user, false);
                        }
                    } else if (listener != null) {
                        if (Identity.getIdentity() == null) {
                            Error e = new Error(Error.OFFLINE_LOGIN_IMPOSSIBLE_ERROR, "login.offlineLoginImpossible.error", "Offline login is only possible when user has at least logged in (online) once.");
                            listener.loginFailed(e);
                        } else {
                            Error e = new Error(Error.USER_NAME_PASSWORD_COMBINATION_ERROR,
                                    "login.userNamePasswordCombination.error", "provided session token is not matching the last online token used.");
                            listener.loginFailed(e);
                        }
                    }
                }
            });
            return;
        }

        final Identity currentIdentity = Identity.getIdentity();

        // The token is installed before reloadUserData runs. The session call that follows is the
        // first request made after the switch, and the stored token is what identifies the user
        // here.
        SessionViewModel.setMainToken(sessionToken);

        reloadUserData(new APICall.APICallListener() {
            @Override
            public void requestSucceeded(Object object) {
                Map data = (Map) object;
                final User user = new User(data);
                if (currentIdentity != null) {
                    // Unlike the password flow, the account switch is detected after the profile
                    // reload, by comparing emails with the user the server returned for this
                    // token.
                    if (!currentIdentity.getEmail().equals(user.getEmail())) {
                        UserViewModel.logout(false);
                        // reset the password because it is for a different user now.
                        Identity.updateIdentityPassword(null);
                    }
                }
                if (Identity.getIdentity() != null) {
                    Identity.getIdentity().setUserLoggedIn(true);
                }
                // Recorded so a later offline login with this same token can pass
                // verifyOfflineLogin(sessionToken).
                Identity.updateLastSessionToken(sessionToken);

                ResourceManager.loadFoldersMap();

                // Sync starts before consent is downloaded, so queued items can run while the
                // consent chain is still in progress.
                SyncQueueRunner.sync();

                UserViewModel.downloadConsent(new APICall.APICallListener() {
                    @Override public void requestSucceeded(Object object) {
                        Util.runOnMainThread(new Util.MainThreadListener() {
                            @Override public void executeOnMainThread() {
                                if (listener != null) {
                                    listener.loginSucceeded(user, true);
                                }
                            }
                        });
                    }

                    @Override public void requestFailed(final Error error) {
                        Util.runOnMainThread(new Util.MainThreadListener() {
                            @Override public void executeOnMainThread() {
                                if (listener != null) {
                                    listener.loginFailed(error);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void requestFailed(final Error error) {
                Util.runOnMainThread(new Util.MainThreadListener() {
                    @Override public void executeOnMainThread() {
                        if (listener != null) {
                            if (error.getCode() != Error.UNAUTHORIZED_HTTP_CALL) {
                                listener.loginFailed(error);
                            } else {
                                Error e = new Error(Error.USER_NAME_PASSWORD_COMBINATION_ERROR,
                                        "login.userNamePasswordCombination.error", "username and password combination is incorrect.");
                                if ("error.unauthorised.accountSuspendedDueToFailedLogins".equals(error.getMessageKey())) {
                                    e = new Error(Error.ACCOUNT_SUSPENDED_ERROR,
                                            "login.AccountSuspended.error", "User account has been suspended due to multiple failed login attempts.");
                                }
                                listener.loginFailed(e);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Fetches the session, then the sender record for that session's user id, merges the two into
     * the session's user map, stores it through Identity.updateIdentity, and delivers that user
     * map on the main thread. When offline, it fails immediately and synchronously on the caller's
     * thread, without posting to the main thread.
     */
    private static void reloadUserData(final APICall.APICallListener listener) {
        if (!Reachability.getSharedInstance().isConnected()) {
            if (listener != null){
                listener.requestFailed(new Error(Error.NETWORK_DISCONNECTED, "reloadUserData.connection.error", "Can not reload user data while offline."));
            }
            return;
        }

        String url = "/api/session/";
        APICall.execute(url, APICall.Method.GET, null, null, new APICall.APICallListener() {

            @Override
            public void requestSucceeded(Object object) {
                // Keeps a typed UserInfo copy of the whole session response alongside the raw map.
                // The copy is attached to the user map below under the key "userInfo".
                final UserInfo userInfo = (UserInfo) Util.convertObject(object, UserInfo.class);
                Map data = (Map) object;

                Map user = (Map) data.get("user");
                // Requires the session body to hold a "user" map with a string "id". That id fills
                // the {userId} placeholder of the sender URL through queryParams.
                String senderId = (String) user.get("id");

                final Map<String, String> queryParams = new HashMap<>();
                queryParams.put("userId", senderId);

                APICall.execute("/api/account/senders/{userId}?rawSignatureCapture=true", APICall.Method.GET, queryParams, null, new APICall.APICallListener() {


                    @Override
                    public void requestSucceeded(Object object) {
                        Map data = (Map) object;
                        Map signatureMap = (Map) data.get("signature");
                        // The hand-drawn signature is copied into the typed UserInfo only when
                        // both the sender response has a signature and the conversion produced an
                        // object.
                        if (signatureMap != null && userInfo != null) {
                            String handDrawn = (String) signatureMap.get("handdrawn");
                            userInfo.getUser().getSignature().setHanddrawn(handDrawn);
                        }

                        Map address = (Map) data.get("address");
                        Map account = (Map) data.get("account");
                        // The sender record's account, signature and address are written into the
                        // session's user map. This one enriched map is what Identity stores and
                        // what callers turn into a User.
                        user.put("account", account);
                        user.put("signature", signatureMap);

                        user.put("address", address);
                        user.put("userInfo", userInfo);

                        Identity.updateIdentity(user);
                        Util.runOnMainThread(new Util.MainThreadListener() {
                            @Override public void executeOnMainThread() {
                                if (listener != null) {
                                    listener.requestSucceeded(user);
                                }
                            }
                        });
                    }

                    @Override
                    public void requestFailed(final Error error) {
                        Util.runOnMainThread(new Util.MainThreadListener() {
                            @Override public void executeOnMainThread() {
                                if (listener != null) {
                                    listener.requestFailed(error);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void requestFailed(final Error error) {
                Util.runOnMainThread(new Util.MainThreadListener() {
                    @Override public void executeOnMainThread() {
                        if (listener != null) {
                            listener.requestFailed(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Public adapter that turns the map-based result into a User. A null map is reported as
     * Error.unknownError instead of building an empty User.
     */
    public static void reloadUserData(final UserInfoListener listener) {
        reloadUserData(new APICall.APICallListener() {
            @Override public void requestSucceeded(Object object) {
                Map data = (Map) object;
                if (data != null) {
                    User user = new User(data);
                    if (listener != null)
                        listener.userInfoDownloaded(user);
                } else if (listener != null) {
                    listener.userInfoDownloadingFailed(Error.unknownError);
                }
            }

            @Override public void requestFailed(Error error) {
                if (listener != null)
                    listener.userInfoDownloadingFailed(error);
            }
        });
    }

    /**
     * Returns the user held by the stored identity, or null when nobody has logged in or after
     * logout cleared the identity.
     */
    @Nullable private static User getUserDetails() {
        Identity identity = Identity.getIdentity();
        if (identity == null) {
            return null;
        }
        return identity.getUser();
    }


    /**
     * Runs at most once per stored consent flag. When the flag is already set, it succeeds at once
     * with null. Otherwise it creates a temporary transaction named "temp", stores consent
     * metadata and the ceremony from the response, optionally downloads the consent file, fetches
     * designer field settings for that transaction, and then removes the transaction.
     */
    private static void downloadConsent(final APICall.APICallListener listener) {
        boolean consentFlagExists = ObjectPersistentManager.getBoolean("com.esl.sdk.ConsentFlagExists");
        final String consentSavePath = ResourceManager.localConsentSavePath();
        // logout deletes this flag, so the next login or signup after a logout runs the full
        // download again.
        if (!consentFlagExists) {
            DraftViewModel.createTempTransaction("temp", new APICall.APICallListener() {
                @Override public void requestSucceeded(Object object) {
                    Map data = (Map) object;

                    final String tId = (String) data.get("id");
                    final String consentPath = (String) data.get("consentPath");
                    String consentId = (String) data.get("consentId");

                    String consentName = (String) data.get("consentName");
                    String consentDescription = (String) data.get("consentDescription");

                    Map ceremonyData = (Map) data.get("ceremony");
                    Ceremony ceremony = new Ceremony(ceremonyData);
                    // The ceremony is stored even when the response lacks a "ceremony" map,
                    // because Ceremony is built from whatever data.get returns.
                    ObjectPersistentManager.storeObject(ceremony, "com.esl.settings.ceremony");

                    // The flag is set as soon as the temporary transaction has an id, before the
                    // consent file or designer settings are fetched.
                    if (tId != null) {
                        ObjectPersistentManager.storeBoolean(true, "com.esl.sdk.ConsentFlagExists");
                    }

                    // Name and description are stored only together with a non-null consent id.
                    // getConsentId and its siblings read these keys.
                    if (consentId != null) {
                        ObjectPersistentManager.storeObject(consentId, "com.esl.sdk.ConsentId");
                        ObjectPersistentManager.storeObject(consentName, "com.esl.sdk.ConsentName");
                        ObjectPersistentManager.storeObject(consentDescription, "com.esl.sdk.ConsentDescription");
                    }

                    // With no consent file to fetch, only the designer settings are loaded. The
                    // early return keeps the file download below from running.
                    if (consentPath == null || consentPath.isEmpty()) {
                        getDesignerFieldSettings(tId, new APICall.APICallListener() {
                            @Override public void requestSucceeded(Object object) {
                                listener.requestSucceeded(object);
                                // The temporary transaction is removed only after the designer
                                // settings arrive. Removal is started after the listener has
                                // already been told of success, and its outcome is ignored.
                                DraftViewModel.removeTempTransaction(tId, null);
                            }

                            @Override public void requestFailed(Error error) {
                                listener.requestFailed(error);
                            }
                        });
                        return;
                    }

                    // The file is saved to localConsentSavePath, and the designer settings are
                    // requested only once the download has finished.
                    FileAPI.fetchFile(consentPath, consentSavePath, new FileAPI.FileDownloadAPIListener() {
                        @Override
                        public void downloadFinishedWithSuccess() {
                            getDesignerFieldSettings(tId, new APICall.APICallListener() {
                                @Override public void requestSucceeded(Object object) {
                                    listener.requestSucceeded(object);
                                    DraftViewModel.removeTempTransaction(tId, null);
                                }

                                @Override public void requestFailed(Error error) {
                                    listener.requestFailed(error);
                                }
                            });
                        }

                        @Override
                        public void downloadFinishedWithError(@Nullable Error error) {
                            if (listener != null) {
                                listener.requestFailed(error);
                            }
                        }
                    });
                }

                @Override public void requestFailed(Error error) {
                    listener.requestFailed(error);
                }
            });
        } else {
            listener.requestSucceeded(null);
        }
    }

    /**
     * Returns the consent id stored by downloadConsent, or null if the response had no consent id.
     * logout does not delete this key.
     */
    @Nullable static String getConsentId() {
        return (String) ObjectPersistentManager.getObject("com.esl.sdk.ConsentId");
    }

    @Nullable static String getConsentName() {
        return (String) ObjectPersistentManager.getObject("com.esl.sdk.ConsentName");
    }

    @Nullable static String getConsentDescription() {
        return (String) ObjectPersistentManager.getObject("com.esl.sdk.ConsentDescription");
    }

    /**
     * Returns the local consent path only while the consent flag is set, which makes it null after
     * logout or before the first consent download.
     */
    @Nullable public static String getConsentPath() {
        if (!ObjectPersistentManager.getBoolean("com.esl.sdk.ConsentFlagExists")) {
            return null;
        } else {
            return ResourceManager.localConsentPath();
        }
    }

    /**
     * Loads the designer settings of transaction tId, with the id filling the {guid} placeholder,
     * and saves its "fieldSettings" map through DesignerHelper. The full response is then passed
     * to the listener.
     */
    private static void getDesignerFieldSettings(final String tId, final APICall.APICallListener listener) {
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("guid", tId);

        APICall.execute("/api/packages/{guid}/designer", APICall.Method.GET, queryParams, null, new APICall.APICallListener() {
            @Override public void requestSucceeded(Object object) {
                Map data = (Map) object;

                // A null body skips the save but is still reported as success.
                if (data != null) {
                    Map fieldSettings = (Map) data.get("fieldSettings");
                    DesignerHelper.getInstance().saveFieldSettings(fieldSettings);
                }

                listener.requestSucceeded(object);
            }

            @Override public void requestFailed(Error error) {
                listener.requestFailed(error);
            }
        });
    }


    /**
     * Clears all per-user local state: identity, transactions, pending TransactionUpdateAction
     * rows, sync items, consent flag, ceremony, designer settings and groups. removeMainToken
     * decides whether the session token is dropped too. Login paths pass false when switching
     * accounts.
     */
    public static void logout(boolean removeMainToken) {

        Identity.clear();
        if (removeMainToken) {
            SessionViewModel.clearMainToken();
        }
        TransactionViewModel.dropAllTransactions();

        // A null filter is passed, so every stored TransactionUpdateAction is deleted along with
        // the transactions dropped above.
        PersistentDataManager.getInstance().deleteObjects(TransactionUpdateAction.class, null);

        SyncQueueRunner.clearSyncItems();
        ObjectPersistentManager.deleteObject("com.esl.sdk.ConsentFlagExists");
        ObjectPersistentManager.deleteObject("com.esl.settings.ceremony");
        DesignerHelper.getInstance().clearDesignerSettings();
        RenbeDex.getInstance().clearListOfGroups();

        // Set user not logged in flag
        if (Identity.getIdentity() != null) {
            // Reached only if Identity.getIdentity() still returns an identity after clear()
            // above.
            Identity.getIdentity().setUserLoggedIn(false);
        }

    }


    /**
     * Creates an account on the server, then treats the new account as logged in. Validation, then
     * the network check, then POST /signup. On success it clears local data, downloads consent,
     * reloads the profile, saves the password and reports signUpSucceeded.
     */
    public static void signup(final String firstName, final String lastName, final String email, final String password, final SignUpListener listener) {

                /* Validations */
        Error error = null;
        // As in login, later checks overwrite earlier ones. First name is checked last, so an
        // empty first name is reported even when every other field is empty too.
        if (password == null || password.isEmpty()) {
            error = new Error(Error.PASSWORD_MISSING_ERROR, "password.missing.error", "password can not be null or empty.");
        }
        if (email == null || email.isEmpty()) {
            error = new Error(Error.EMAIL_MISSING_ERROR, "email.missing.error", "email can not be null or empty.");
        }
        if (lastName == null || lastName.isEmpty()) {
            error = new Error(Error.SIGNUP_LAST_NAME_MISSING, "lastName.missing.error", "last name can not be null or empty.");
        }
        if (firstName == null || firstName.isEmpty()) {
            error = new Error(Error.SIGNUP_FIRST_NAME_MISSING, "firstName.missing.error", "first name can not be null or empty.");
        }

        if (error != null) {
            if (listener != null) {
                listener.signUpFailed(error);
            }
            return;
        }
        /* Validations */

        if (!Reachability.getSharedInstance().isConnected()) {
            if (listener != null) {
                listener.signUpFailed(new Error(Error.NETWORK_DISCONNECTED, "offline.signup.failed", "Can not signup while offline."));
            }
            return;
        }

        Map<String, Object> expiration = new HashMap<>();
        expiration.put("month", 12);
        expiration.put("year", 18);

        Map<String, Object> creditCard = new HashMap<>();
        creditCard.put("expiration", expiration);
        creditCard.put("name", "Wcdyj36M9aoGCdUF05vJ lastName");
        creditCard.put("type", "visa");
        creditCard.put("number", "4111111111111111");

        creditCard.put("cvv", "123");

        // The plan is "free", or "sandbox" when APICall reports the sandbox environment. The bill
        // always asks for one sender.
        String packageName = "free";
        if (APICall.isSandbox()) {
            packageName = "sandbox";
        }

        Map<String, Object> bill = new HashMap<>();
        bill.put("plan", packageName);
        bill.put("senderQuantity", 1);
        bill.put("creditCard", creditCard);


        final Map<String, Object> params = new HashMap<>();
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("email", email);
        params.put("password", password);
        params.put("emailVerified", false);
        // emailVerified is sent as false, so the request does not mark the address as verified.
        params.put("phone", "555-555-5555");

        params.put("bill", bill);

        APICall.execute("/signup", APICall.Method.POST, null, params, Map.class, new APICall.APICallListener() {
            @Override public void requestSucceeded(Object object) {

                // Any previously stored user's local data is wiped before the new account's
                // consent and profile are loaded. The session token is kept.
                UserViewModel.logout(false);
                UserViewModel.downloadConsent(new APICall.APICallListener() {
                    @Override public void requestSucceeded(Object object) {

                        // Consent is fetched before the profile reload here, the reverse of the
                        // login order.
                        UserViewModel.reloadUserData(new APICall.APICallListener() {
                            @Override public void requestSucceeded(final Object object) {

                                Identity.updateIdentityPassword(password);
                                if (Identity.getIdentity() != null)
                                    Identity.getIdentity().setUserLoggedIn(true);

                                Util.runOnMainThread(new Util.MainThreadListener() {
                                    @Override public void executeOnMainThread() {

                                        Map data = (Map) object;
                                        final User user = new User(data);
                                        if (listener != null) {
                                            listener.signUpSucceeded(user);
                                        }
                                    }
                                });
                            }

                            @Override public void requestFailed(final Error error) {
                                Util.runOnMainThread(new Util.MainThreadListener() {
                                    @Override public void executeOnMainThread() {
                                        if (listener != null) {
                                            // An HTTP 400 from the profile reload is reported as
                                            // ACCOUNT_ALREADY_EXISTS. Every other reload error
                                            // passes through unchanged.
                                            if (error.getCode() != Error.ERROR_400) {
                                                listener.signUpFailed(error);
                                            } else {
                                                listener.signUpFailed(new Error(Error.ACCOUNT_ALREADY_EXISTS,
                                                        "account.already.exists.error", "A user account with the given email already exists."));
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override public void requestFailed(final Error error) {
                        Util.runOnMainThread(new Util.MainThreadListener() {
                            @Override public void executeOnMainThread() {
                                listener.signUpFailed(error);
                            }
                        });
                    }
                });
            }

            @Override public void requestFailed(final Error error) {
                Util.runOnMainThread(new Util.MainThreadListener() {
                    @Override public void executeOnMainThread() {
                        if (listener != null) {
                            listener.signUpFailed(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Changes the password of the user in the stored identity. The server checks currentPassword
     * along with the stored email, and the senderId comes from the same identity.
     */
    public static void changePassword(final String currentPassword, final String newPassword, final RenbeDex.UpdatePasswordListener listener) {
        final Map<String, String> queryParams = new HashMap<>();

        User userDetails = getUserDetails();
        // Without a stored user, there is no sender id or email to send, so the call fails locally
        // with ERROR_400 and no request is made.
        if (userDetails == null) {
            if (listener != null) {
                listener.passwordUpdateFailed(new Error(Error.ERROR_400, "error.authorization", "The user must be logged in, before password changing"));
            }
            return;
        }

        queryParams.put("senderId", userDetails.getId());

        Map<String, Object> params = new HashMap<>();
        params.put("email", userDetails.getEmail());
        params.put("password", currentPassword);
        params.put("newPassword", newPassword);

        APICall.execute("/api/account/senders/{senderId}/password", APICall.Method.POST, queryParams, params, new APICall.APICallListener() {

            @Override
            public void requestSucceeded(Object object) {
                if (listener != null) {
                    Util.runOnMainThread(new Util.MainThreadListener() {
                        @Override public void executeOnMainThread() {
                            // The stored password is replaced only after the server accepts the
                            // change, so offline login keeps working with the new password.
                            Identity.updateIdentityPassword(newPassword);
                            listener.passwordUpdateSucceeded();
                        }
                    });
                }
            }

            @Override
            public void requestFailed(final Error error) {
                if (listener != null) {
                    Util.runOnMainThread(new Util.MainThreadListener() {
                        @Override public void executeOnMainThread() {
                            Error updateFailedError = error;
                            // Two 400 message keys are mapped to specific codes while keeping the
                            // server's key and message: wrong current password becomes
                            // PASSWORD_WRONG_ERROR, and a weak new password becomes
                            // PASSWORD_NOT_STRONG_ENOUGH_ERROR. Other errors pass through as they
                            // are.
                            if (error.getCode() == Error.ERROR_400 && error.getMessageKey().equals("error.validation.incorrectPassword")) {
                                updateFailedError = new Error(Error.PASSWORD_WRONG_ERROR, error.getMessageKey(), error.getMessage());
                            } else if (error.getCode() == Error.ERROR_400 && error.getMessageKey().equals("error.validation.passwordNotComplexEnough")) {
                                updateFailedError = new Error(Error.PASSWORD_NOT_STRONG_ENOUGH_ERROR, error.getMessageKey(), error.getMessage());
                            }
                            listener.passwordUpdateFailed(updateFailedError);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the editable profile fields of user to the sender record of the logged-in account. On
     * success it reloads the profile so Identity holds the server's version before the listener is
     * told.
     */
    public static void updateUserInfo(User user, final RenbeDex.UpdateUserInfoListener listener) {

        final Map<String, String> queryParams = new HashMap<>();
        // Requires a logged-in user: getUserDetails returns null when no identity is stored, and
        // the id is read from that result.
        String userId = getUserDetails().getId();
        queryParams.put("userId", userId);
        // rawSignatureCapture is passed as a query value together with the {userId} path value,
        // matching the flag used in the sender URL of reloadUserData.
        queryParams.put("rawSignatureCapture", "true");

        Map<String, Object> params = new HashMap<>();
        params.put("address", user.getAddressMap());
        params.put("firstName", user.getFirstName());
        params.put("lastName", user.getLastName());
        params.put("company", user.getCompany());
        params.put("title", user.getTitle());
        params.put("phone", user.getPhoneNumber());
        params.put("language", user.getLanguage());
        params.put("signature", user.getSignatureMap());
        // The id is taken from the stored identity, not from the user argument, so the update
        // always targets the logged-in account.
        params.put("id", userId);

        APICall.execute("/api/account/senders/{userId}", APICall.Method.POST, queryParams, params, new APICall.APICallListener() {

            @Override
            public void requestSucceeded(Object object) {
                // Success is reported only after the refreshed profile has been stored. A failed
                // reload is reported as a failed update even though the POST itself succeeded.
                UserViewModel.reloadUserData(new UserInfoListener() {
                    @Override public void userInfoDownloaded(User user) {
                        if (listener != null) {
                            listener.userInfoUpdateSucceeded();
                        }
                    }

                    @Override public void userInfoDownloadingFailed(Error error) {
                        if (listener != null) {
                            listener.userInfoUpdateFailed(error);
                        }
                    }
                });
            }

            @Override
            public void requestFailed(final Error error) {
                if (listener != null) {
                    listener.userInfoUpdateFailed(error);
                }
            }
        });
    }

}
