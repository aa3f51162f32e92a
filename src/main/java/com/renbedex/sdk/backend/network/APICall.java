/*
 * Sends HTTP requests to the configured server in two ways: asynchronously, by filling an instance
 * and starting it as a thread whose run method reports to an APICallListener, and synchronously,
 * returning a result map for queued sync actions. Both ways join the static server address with a
 * path whose {name} placeholders are filled by getPathFormatedString. Both attach a session token
 * as a RENBEDEX_SESSION_ID cookie, except on the auth and signup paths, and store a new main token
 * when those two paths succeed. An expired session leads to a token refresh and then a retry of
 * the same request. File uploads are handed to FileAPI instead of being sent here.
 */
package com.renbedex.sdk.backend.network;

import android.support.annotation.Nullable;
import android.util.Log;

import com.renbedex.sdk.app_view_model.SessionViewModel;
import com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction;
import com.renbedex.sdk.backend.sync.SyncProcessHandler;
import com.renbedex.sdk.backend.sync.SyncQueueRunner;
import com.renbedex.sdk.utility.Error;
import com.renbedex.sdk.utility.Util;
import com.github.zulhilmizainuddin.httprequest.Http;
import com.github.zulhilmizainuddin.httprequest.HttpDelete;
import com.github.zulhilmizainuddin.httprequest.HttpGet;
import com.github.zulhilmizainuddin.httprequest.HttpPost;
import com.github.zulhilmizainuddin.httprequest.HttpPut;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance holds one request's settings and runs it once on its own thread; the static
 * execute methods create, fill and start instances.
 */
public class APICall extends Thread {

    /**
     * Key under which executeSync stores an action's file path in the extra params map.
     */
    private static final String FILE_PATH_PROPERTY = "FILE_PATH_PROPERTY";
    private static final String DOCUMENT_ID = "documentId";
    private static final String TRANSACTION_ID = "transactionId";
    /**
     * When a params map holds this key, its string value is sent as the request body in place of
     * the JSON form of the map.
     */
    private static final String NON_JSON_BODY = "NON_JSON_BODY";
    /**
     * Content-type marker that is never sent as a header: a request carrying it is routed to
     * FileAPI, with the transaction and document ids read from params under TRANSACTION_ID and
     * DOCUMENT_ID.
     */
    private static final String UPLOAD_FILE_CONTENT_TYPE = "UPLOAD_FILE_CONTENT_TYPE";

    /**
     * Default Content-Type; an explicit contentType replaces only this header, while Accept below
     * is always sent as is.
     */
    static final String HTTP_HEADER_CONTENT_TYPE = "application/json; esl-api-version=11.0.3";
    static final String HTTP_HEADER_ACCEPT = "application/json; esl-api-version=11.0.3";

    /**
     * API resources constants
     */

    public static final String PATH_TRANSACTION = "/api/packages/{guid}";
    public static final String PATH_NEW_TRANSACTION = "/api/packages";
    public static final String PATH_PACKAGE_LIST_RENBEDEX = "/api/packages";
    public static final String PATH_PACKAGE_LIST_ESEP = "/mobile/transactions";
    public static final String PATH_SESSION = "/api/session/";
    /**
     * The {transactionId} and {signerId} placeholders are filled from pathParams by
     * getPathFormatedString, and the path already carries its own query string.
     */
    public static final String PATH_SESSION_SWITCH = "/api/sessions/?package={transactionId}&signer={signerId}&inPerson=true";
    public static final String PATH_SIGNUP = "/signup";
    public static final String PATH_AUTH = "/auth";
    public static final String PATH_DOCUMENT = "/api/packages/{guid}/documents/{docId}/original";
    public static final String PATH_DOCUMENT_META_DATA = "/api/packages/{guid}/documents/{docId}";
    public static final String PATH_DESIGNER_FIELD_SETTINGS = "/api/packages/{guid}/designer";
    public static final String PATH_ACCOUNT = "/api/account/senders/{userId}";
    public static final String PATH_ACCOUNT_RAW_SIGNATURE = "/api/account/senders/{userId}?rawSignatureCapture=true";
    public static final String PATH_OVERVIEW = "/api/packages/overview";
    public static final String PATH_PASSWORD = "/api/account/senders/{senderId}/password";
    /**
     * Ends with '?', so getPathFormatedString adds no second '?' before any extra params.
     */
    public static final String PATH_CREATE_FROM_TEMPLATE = "/api/packages/{guid}/clone?";
    public static final String PATH_TEMPLATES_LIST = "/api/packages";
    public static final String PATH_GROUPS = "/api/groups?sort=name&dir=asc&from=1&to=999";

    public static final String PATH_EVIDENCE_SUMMARY = "/packages/{transactionId}/evidence/summary";

    /**
     * Server URL
     */

    private static String serverUrl;

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverURL) {

        if (serverURL == null) return;

        // strip the trailing slash
        if (serverURL.lastIndexOf("/") == (serverURL.length() - 1)) {
            serverURL = serverURL.substring(0, serverURL.length() - 1);
        }

        APICall.serverUrl = serverURL;

    }

    /**
     * Plain concatenation, so it depends on setServerUrl having removed a trailing slash and on
     * the path starting with '/'.
     */
    private static String getUrlForPath(String path) {
        return getServerUrl() + path;
    }

    /**
     * Replaces each {key} placeholder with its value and appends every key without a placeholder
     * as "key=val&" to a query part. That part starts with '?' unless the path already contains
     * "/?" or "}?" or ends with '?'. Example: "/api/packages/{guid}/documents/{docId}" with
     * guid=A, docId=B, from=1 gives "/api/packages/A/documents/B?from=1&". With only matched keys
     * the result still ends in '?'. Null or empty params return the path unchanged. Values are not
     * URL-encoded, and the map's iteration order sets the order of query pairs.
     */
    private static String getPathFormatedString(String path, Map<String, String> params) {

        if (params == null || params.size() == 0) {
            return path;
        }

        StringBuffer pathBuffer = new StringBuffer(path);
        StringBuffer paramBuffer = new StringBuffer("");
        if (!path.contains("/?") && !path.contains("}?") && !path.endsWith("?")) {
            paramBuffer.append("?");
        }

        for (String key : params.keySet()) {
            String val = params.get(key);

            int index = pathBuffer.indexOf("{" + key + "}");
            if (index < 0) {
                paramBuffer.append(key + "=" + val + "&");
                continue;
            }
            // The placeholder spans the key plus its two braces, hence key.length() + 2; only the
            // first occurrence of each placeholder is replaced.
            pathBuffer.replace(index, index + key.length() + 2, val);
        }

        pathBuffer.append(paramBuffer);
        return pathBuffer.toString();
    }

    public enum Method {
        GET, POST, DELETE, PUT;
    }

    /**
     * Callbacks for asynchronous calls. run reports a missing server address, no network and 200
     * responses on the main thread through Util.runOnMainThread. Other failures are reported on
     * the request thread.
     */
    public interface APICallListener {

        void requestSucceeded(Object object);

        void requestFailed(Error error);

    }

    private APICallListener listener;
    private String path;
    private Method method;
    /**
     * Body map, converted to JSON when body is null; it also carries the NON_JSON_BODY override
     * and the upload ids.
     */
    private Map<String, Object> params;
    /**
     * Raw string body; when set, it is sent in place of the JSON form of params.
     */
    private String body;
    /**
     * Class a 200 response body is converted to before requestSucceeded is called.
     */
    private Class responseClass;
    /**
     * Content-Type override, or UPLOAD_FILE_CONTENT_TYPE to route the request to FileAPI.
     */
    private String contentType;

    public APICallListener getListener() {
        return listener;
    }

    /**
     * Builds a fresh, unstarted thread with the same settings, because a Thread can be started
     * only once; run uses it to retry after the main token is refreshed. The params map is shared
     * by reference, not copied.
     */
    private APICall createCopy() {

        APICall apiCall = new APICall();
        apiCall.listener = this.listener;
        apiCall.path = this.path;
        apiCall.contentType = this.contentType;
        apiCall.method = this.method;
        apiCall.params = this.params;
        apiCall.body = this.body;
        apiCall.responseClass = this.responseClass;
        return apiCall;

    }

    /**
     * True when the main token is empty or the offline placeholder, meaning a real token must be
     * fetched before calling the server. Auth and signup never need one, since their success is
     * what stores the main token.
     */
    private static boolean needSessionTokenRefresh(String path) {

        // skip token for auth and signup api calls
        if (path.equals(PATH_AUTH) || path.equals(PATH_SIGNUP)) {
            return false;
        }

        return (SessionViewModel.getMainToken().isEmpty() || SessionViewModel.getMainToken().equals("OFFLINE_SESSION_TOKEN"));
    }

    /**
     * Decided by a case-insensitive search for "sandbox" in the server address.
     */
    public static boolean isSandbox() {
        return getServerUrl().toLowerCase().contains("sandbox");
    }

    /**
     * Runs the request on this thread. A missing server address and then a lack of network are
     * checked first; each one ends the call with a failure before any request is built.
     */
    @Override
    public void run() {

        if (getServerUrl() == null || getServerUrl().isEmpty()) {

            if (listener != null) {

                final Error error = new Error(Error.SERVER_ADDRESS_NOT_SET_ERROR, "SDKConfig.ServerAddress.missing.error",
                        "Server address not set on the SDK or is empty. Please consider setting server address using RenbeDex.setServerAddress(String serverAddress)");

                Util.runOnMainThread(new Util.MainThreadListener() {
                    @Override
                    public void executeOnMainThread() {
                        listener.requestFailed(error);
                    }
                });

            }

            return;

        }

        if (!Reachability.getSharedInstance().isConnected()) {

            if (listener != null) {

                final Error error = new Error(Error.NETWORK_DISCONNECTED, "network.disconnected.error", "Can not make API call while offline.");

                Util.runOnMainThread(new Util.MainThreadListener() {
                    @Override
                    public void executeOnMainThread() {
                        listener.requestFailed(error);
                    }
                });

            }

            return;

        }

        try {

            // Uploads skip the HTTP setup below: FileAPI performs the upload and its result is
            // forwarded to this call's listener.
            if (contentType != null && contentType.equals(UPLOAD_FILE_CONTENT_TYPE)) {

                String transactionId = (String) this.params.get(TRANSACTION_ID);
                String documentId = (String) this.params.get(DOCUMENT_ID);

                FileAPI.uploadFileAsync(transactionId, documentId, path, body, null, new APICallListener() {

                    @Override
                    public void requestSucceeded(Object object) {

                        if (listener != null)
                            listener.requestSucceeded(object);

                    }

                    @Override
                    public void requestFailed(Error error) {

                        if (listener != null)
                            listener.requestFailed(error);

                    }
                });

                return;

            }

            Http request = null;

            String fullPath = getUrlForPath(path);

            // The four enum values each have a branch, so exactly one request type is built.
            if (method.equals(Method.POST)) {
                request = new HttpPost(fullPath);
            } else if (method.equals(Method.GET)) {
                request = new HttpGet(fullPath);
            } else if (method.equals(Method.DELETE)) {
                request = new HttpDelete(fullPath);
            } else if (method.equals(Method.PUT)) {
                request = new HttpPut(fullPath);
            }

            // Both timeouts are 30000 ms and redirects are followed.
            request.setHeader("Content-Type", contentType != null ? contentType : HTTP_HEADER_CONTENT_TYPE)
                    .setHeader("Accept", HTTP_HEADER_ACCEPT)
                    .setConnectionTimeout(30000)
                    .setReadTimeout(30000)
                    .setFollowRedirects(true);

            String bodyStr;
            boolean jsonBody = true;

            // Body precedence: the NON_JSON_BODY string in params, then the raw body field, then
            // params converted to JSON.
            if (params != null && params.get(NON_JSON_BODY) != null) {
                // Override body
                bodyStr = (String) params.get(NON_JSON_BODY);
                jsonBody = false;
            } else {
                bodyStr = body != null ? body : Util.convertToJSON(params);
            }

            // GET and DELETE send no body even though one was computed above.
            if (method.equals(Method.POST) || method.equals(Method.PUT)) {
                request.setBody(bodyStr);
            }

            // Auth and signup are the calls that obtain a session, so no session cookie is
            // attached to them.
            if (!path.equals(PATH_AUTH) && !path.equals(PATH_SIGNUP)) {
                request.setCookie(new HttpCookie("RENBEDEX_SESSION_ID", SessionViewModel.getMainToken()));
            }

            Log.d("REST", method + " " + fullPath);

            int responseCode = request.execute();

            if (responseCode == 200) {

                final String responseBody = request.getResponseBody();

                // A successful auth or signup returns the new session token. Storing it as the
                // main token and clearing SyncQueueRunner.disableSync lets later calls and the
                // sync queue use it.
                if (path.equals(PATH_AUTH) || path.equals(PATH_SIGNUP)) {

                    Map<String, String> responseMap = (Map<String, String>) Util.convertToObject(responseBody, Map.class);

                    if (responseMap != null && responseMap.get("sessionToken") != null) {
                        SessionViewModel.setMainToken(responseMap.get("sessionToken"));
                        SyncQueueRunner.disableSync = false;
                    }

                } else {
                    Log.v("API RESPONSE", "ASYNC - " + fullPath + ", response length:" + (responseBody != null ? responseBody.length() : 0));
                }

                if (listener != null) {

                    // The response is converted to responseClass on the main thread, right before
                    // the listener is called.
                    Util.runOnMainThread(new Util.MainThreadListener() {
                        @Override
                        public void executeOnMainThread() {
                            Object object = Util.convertToObject(responseBody, responseClass);
                            listener.requestSucceeded(object);
                        }
                    });

                }

            } else {

                String responseBody = request.getResponseBody();

                Log.e("API RESPONSE ERROR4", fullPath + "\nResponse: " + responseBody + "\nCode: " + responseCode);

                Error error;

                try {

                    // The server's error JSON is mapped to an Error; any parse or cast problem
                    // falls to the catch below and becomes Error.unknownError.
                    error = Error.getErrorFromServerResponse(responseCode, (Map<String, Object>) Util.convertToObject(responseBody, Map.class));

                    //if session token is expired, get it from the server.
                    if (error.isUnAuthorizedSessionErrorForSender()) {

                        // On an expired sender session the main token is fetched synchronously on
                        // this thread. A copy of the call is then started as a new thread, so the
                        // original listener receives the retried outcome and this thread reports
                        // nothing.
                        Map<String, Object> result = SessionViewModel.getMainTokenFromServerSync();
                        if (result != null && result.get("sessionToken") != null) {
                            APICall apiCall = this.createCopy();
                            apiCall.start();
                            return;
                        } else {
                            // Without a new token, the error in the refresh result replaces the
                            // server's error.
                            error = (Error) result.get("error");
                        }

                    }


                } catch (Exception e) {

                    // if there is an issue with the way the API error is parsed or received, it is handled here.
                    error = Error.unknownError;
                }

                if (listener != null) {
                    listener.requestFailed(error);
                }

            }


        } catch (SocketTimeoutException e) {

            if (listener != null) {

                // A timeout is reported like being offline, as NETWORK_DISCONNECTED; other I/O
                // failures become NETWORK_ERROR below.
                Error error = new Error(Error.NETWORK_DISCONNECTED, e);

                listener.requestFailed(error);

            }

        } catch (IOException e) {

            if (listener != null) {

                Error error = new Error(Error.NETWORK_ERROR, e);

                listener.requestFailed(error);

            }

            e.printStackTrace();
        }

    }

    /**
     * Shortcut that converts a successful response to a Map.
     */
    public static void execute(String path, Method method, Map<String, String> pathParams, Map<String, Object> params, APICallListener listener) {
        execute(path, method, pathParams, params, Map.class, listener);
    }

    /**
     * Formats the path from pathParams and stores the settings. When the main token is missing or
     * offline, the call is handed to SessionViewModel to run after a token refresh; otherwise it
     * starts at once. Returns immediately, and the outcome arrives through listener. The refresh
     * check uses the unformatted path, which only matters for the auth and signup comparison.
     */
    public static void execute(String path, Method method, Map<String, String> pathParams, Map<String, Object> params, Class responseClass, APICallListener listener) {

        APICall apiCall = new APICall();
        apiCall.path = getPathFormatedString(path, pathParams);
        apiCall.method = method;
        apiCall.params = params;
        apiCall.listener = listener;
        apiCall.responseClass = responseClass;

        if (needSessionTokenRefresh(path)) {
            /*
            if main token is empty or offline, we need to fetch it from the
            server before trying any server call
             */
            SessionViewModel.runApiCallAfterMainTokenRefreshAsync(apiCall, null);
        } else {
            //main token is valid, just run the server call
            apiCall.start();
        }

    }

    /**
     * Runs the API call for the given sync action synchronously on the calling thread.
     */
    public static Map<String, Object> executeSync(TransactionUpdateAction action) {

        // Passing null path params leaves the action's path unchanged.
        Map<String, String> pathParam = null;
        String path = getPathFormatedString(action.getPath(), pathParam);

        // A missing or offline main token is fetched first. If that fetch yields no token, its
        // result is returned as is and no request is made.
        if (needSessionTokenRefresh(path)) {
            Map<String, Object> result = SessionViewModel.getMainTokenFromServerSync();
            if (result != null && result.get("sessionToken") != null) {
                SessionViewModel.setMainToken((String) result.get("sessionToken"));
            } else {
                return result;
            }
        }

        // The action's method string must match an enum name exactly, or valueOf throws
        // IllegalArgumentException.
        Method method = Method.valueOf(action.getHttpMethod());
        Map<String, Object> params = new HashMap<>();
        String convertedBody = action.getBody();

        // Four cases are tried in order: snapshot upload, transaction creation with files in one
        // call, single file upload, then a plain request with the stored body.
        if (action.getSnapshotPath() != null) {
            // this is for snapshot upload, the logic is to override the body
            params.put(NON_JSON_BODY, action.getBody()); // in this case the body is already a string
            // Sent as application/octet-stream; the NON_JSON_BODY entry makes
            // executeSyncWithStringBody send the stored body string itself.
            return executeSync(path, method, null, null, params, "application/octet-stream",
                    action.getTransactionId(), action.getSignerId());
        } else if (action.getAction().equals(SyncProcessHandler.LogicIdentifier.TRANSACTION_CREATE_ONE_CALL.toString())) {
            //this is for new transaction create with file upload, the logic is to override the path and body
            path = action.getPath();
            // The file path field holds several paths joined by "_|_"; for example "a.pdf_|_b.pdf"
            // splits into two entries.
            return FileAPI.uploadTransactionAndFiles(action.getFilePath().split("_\\|_"), path, action.getBody(), action.getTransactionId(), action.getSignerId());

        } else if (action.getFilePath() != null) {

            // If file upload, the logic is to override the path, content type and body
            path = action.getPath();

            params.put(FILE_PATH_PROPERTY, action.getFilePath());
            params.put(TRANSACTION_ID, action.getTransactionId());

            // The action body is JSON describing the document; its "id" becomes the DOCUMENT_ID
            // that the upload branch of executeSyncWithStringBody reads.
            Map<String, Object> tempParams = (Map<String, Object>) Util.convertToObject(convertedBody, HashMap.class);

            params.put(DOCUMENT_ID, tempParams.get("id"));
            // tempParams goes in as the body map, so it is converted back to JSON and reaches
            // FileAPI as the upload body.
            return executeSync(path, method, null, tempParams, params, UPLOAD_FILE_CONTENT_TYPE, action.getTransactionId(), action.getSignerId());

        } else {

            return executeSyncWithStringBody(path, method, pathParam, convertedBody, null, null, action.getTransactionId(), action.getSignerId());

        }

    }

    /**
     * Converts the body map to JSON, or passes null when there is none, then delegates.
     */
    public static Map<String, Object> executeSync(String path, Method method, Map<String, String> pathParams, Map<String, Object> bodyDic, Map<String, Object> params, @Nullable String contentType, @Nullable String transactionId, @Nullable String signerId) {

        return executeSyncWithStringBody(path, method, pathParams, bodyDic != null ? Util.convertToJSON(bodyDic) : null, params, contentType, transactionId, signerId);

    }

    /**
     * Performs one request on the calling thread. On success it returns the parsed response JSON;
     * on failure it returns a map from Error.getErrorMap under the key "error". The cookie token
     * comes from SessionViewModel.getTokenForSigner for the given transaction and signer. Expired
     * sender or signer sessions trigger a synchronous refresh followed by a recursive retry with
     * the same arguments.
     */
    private static Map<String, Object> executeSyncWithStringBody(String path, final Method method, Map<String, String> pathParams, String bodyStr, final Map<String, Object> extraParams,
                                                                 @Nullable final String contentType,
                                                                 @Nullable final String transactionId, @Nullable final String signerId) {

        String sessionToken = "";

        // An error from the token lookup is returned before any request is built; with no token,
        // the cookie is sent with an empty value.
        Map<String, Object> result = SessionViewModel.getTokenForSigner(transactionId, signerId);

        if (result.get("error") != null) {
            return result;
        }

        if (result.get("sessionToken") != null) {
            sessionToken = (String) result.get("sessionToken");
        }

        Log.d("SYNC", "----- API - " + path + ", " + method);

        String fullPath = getUrlForPath(path);

        try {

            Http request = null;

            // Placeholders are filled on the full URL here, whereas run receives a path already
            // formatted by execute.
            String urlString = getPathFormatedString(fullPath, pathParams);

            if (method.equals(Method.POST)) {
                request = new HttpPost(urlString);
            } else if (method.equals(Method.GET)) {
                request = new HttpGet(urlString);
            } else if (method.equals(Method.DELETE)) {
                request = new HttpDelete(urlString);
            } else if (method.equals(Method.PUT)) {
                request = new HttpPut(urlString);
            }

            String reqContentType = contentType != null ? contentType : HTTP_HEADER_CONTENT_TYPE;

            // Uploads return before the header setup: FileAPI sends the file synchronously, and
            // success is reported as a map holding the current main token rather than a response
            // body.
            if (contentType != null && contentType.equals(UPLOAD_FILE_CONTENT_TYPE)) {

                com.renbedex.sdk.utility.Error uploadError = FileAPI.uploadFileSync(transactionId, (String) extraParams.get(DOCUMENT_ID), path, bodyStr, signerId);

                if (uploadError != null) {
                    return Error.getErrorMap("error", uploadError);
                }

                Map<String, Object> successResult = new HashMap<>();
                successResult.put("sessionToken", SessionViewModel.getMainToken());
                return successResult;

            } else {
                request.setHeader("Content-Type", reqContentType)
                        .setHeader("Accept", HTTP_HEADER_ACCEPT)
                        .setConnectionTimeout(30000)
                        .setReadTimeout(30000)
                        .setFollowRedirects(true);
            }

            String bodyJSON = bodyStr;

            // A non-null extra params map means the body comes from its NON_JSON_BODY entry, which
            // the snapshot case of executeSync supplies.
            if (extraParams != null) {
                // Override body
                bodyJSON = (String) extraParams.get(NON_JSON_BODY);
            }

            if (method.equals(Method.POST) || method.equals(Method.PUT)) {
                request.setBody(bodyJSON);
            }

            if (!path.equals(PATH_AUTH) && !path.equals(PATH_SIGNUP)) {
                request.setCookie(new HttpCookie("RENBEDEX_SESSION_ID", sessionToken));
            }

            Log.d("REST", method + " " + urlString);

            int responseCode = request.execute();

            if (responseCode == 200) {

                final String responseBody = request.getResponseBody();

                if (path.equals(PATH_AUTH) || path.equals(PATH_SIGNUP)) {

                    Map<String, String> responseMap = (Map<String, String>) Util.convertToObject(responseBody, Map.class);

                    if (responseMap != null && responseMap.get("sessionToken") != null) {
                        SessionViewModel.setMainToken(responseMap.get("sessionToken"));
                        SyncQueueRunner.disableSync = false;
                    }

                } else {
                    Log.v("API RESPONSE", urlString + ", response length:" + (responseBody != null ? responseBody.length() : 0));
                }

                // The success result is whatever keys the server's JSON contains.
                return (Map<String, Object>) Util.convertToObject(responseBody, Map.class);

            } else {

                final String responseBody = request.getResponseBody();

                Log.e("API RESPONSE ERROR1", "(code: " + responseCode + "), " + urlString + ", response: " + responseBody);

                try {

                    Map<String, Object> responseMap = (Map<String, Object>) Util.convertToObject(responseBody, Map.class);

                    Error error = Error.getErrorFromServerResponse(responseCode, responseMap);

                    //if session token is expired, get it from the server.
                    if (error.isUnAuthorizedSessionErrorForSender()) {

                        Map<String, Object> unAuthErrorResponse = SessionViewModel.getMainTokenFromServerSync();

                        // With a new main token the same request is retried by recursion with
                        // identical arguments.
                        if (unAuthErrorResponse.get("sessionToken") != null) {

                            return
                                    executeSyncWithStringBody(path, method, pathParams, bodyStr, extraParams, contentType, transactionId, signerId);
                        } else {

                            if (unAuthErrorResponse.get("error") != null) {
                                return unAuthErrorResponse;
                            } else {
                                return Error.getErrorMap("error", Error.unknownError);
                            }

                        }

                    } else if (error.isUnAuthorizedSessionErrorForSigner()) {

                        //if session token is expired for the given signer, get it from the server.
                        Map<String, Object> unAuthErrorResponse = SessionViewModel.getTokenForSignerFromServerSync(transactionId, signerId);

                        // The signer's token is refreshed for this transaction and signer, then
                        // the request is retried the same way.
                        if (unAuthErrorResponse.get("sessionToken") != null) {

                            return
                                    executeSyncWithStringBody(path, method, pathParams, bodyStr, extraParams, contentType, transactionId, signerId);
                        } else {

                            if (unAuthErrorResponse.get("error") != null) {
                                return unAuthErrorResponse;
                            } else {
                                return com.renbedex.sdk.utility.Error.getErrorMap("error", com.renbedex.sdk.utility.Error.unknownError);
                            }

                        }

                    } else if (error.isAuthError()) {

                        return Error.getErrorMap("error", error);

                    }

                    return Error.getErrorMap("error", error);

                } catch (Exception e) {
                    // if there is an issue with the way the API error is parsed or received, it is handled here.
                    e.printStackTrace();
                    // Any exception while parsing or mapping the error response, such as a failed
                    // cast, yields unknownError.
                    return Error.getErrorMap("error", Error.unknownError);
                }

            }

        } catch (SocketTimeoutException e) {

            // A timeout maps to NETWORK_DISCONNECTED and other I/O failures to NETWORK_ERROR; both
            // are returned as error maps, not thrown.
            Error error = new Error(Error.NETWORK_DISCONNECTED, e);
            return Error.getErrorMap("error", error);

        } catch (IOException e) {

            e.printStackTrace();

            Error error = new Error(Error.NETWORK_ERROR, e);
            return Error.getErrorMap("error", error);

        }

    }

    public String getBody() {
        return body;
    }

    /**
     * A raw body set here is sent by run in place of the JSON form of params.
     */
    public void setBody(String body) {
        this.body = body;
    }

}
