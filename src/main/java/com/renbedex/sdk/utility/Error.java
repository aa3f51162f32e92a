/*
 * Represents an error as an integer code, a message key for localization and a human-readable
 * message. An Error can be built from explicit values, from an exception, or from a map such as a
 * parsed server response. getErrorFromServerResponse builds the fixed 401 session-expiry errors
 * that isUnAuthorizedSessionErrorForSender and isUnAuthorizedSessionErrorForSigner later recognise
 * by their message keys. toMap and getErrorMap turn errors back into maps for callers.
 */
package com.renbedex.sdk.utility;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Supports reporting of errors to callers such as name value pairs defined for code/message.
 */
@Keep
public class Error implements Serializable {

    /**
     * Negative codes are defined by the SDK, while 400, 401 and 404 match HTTP statuses. The
     * network codes -1000, -1003 and -1004 fall inside the range that isConnectionError accepts.
     */
    public static final int ACCOUNT_ALREADY_EXISTS = -7000;
    public static final int ACCOUNT_SUSPENDED_ERROR = -6004;
    public static final int AUTHENTICATION_ERROR = -11000;
    public static final String CODE_KEY = "code";
    public static final int DB_READING_ERROR = -5002;
    public static final int DB_WRITING_ERROR = -5001;
    public static final int DOCUMENT_ADD_FAILED = -10101;
    public static final int DOCUMENT_DOWNLOAD_FAILED = -10100;
    public static final int EMAIL_MISSING_ERROR = -3000;
    public static final int ERROR_400 = 400;
    public static final String ERROR_KEY = "error";
    public static final String ERROR_MSG_KEY = "com.vasco.renbeDex.SDK.Error.ESL_ERROR_MSG_KEY";
    public static final int FILE_IO_ERROR = -10;
    public static final int FILE_NOT_FOUND_ERROR = -11;
    public static final int FILE_UPLOAD_ERROR = -12;
    public static final int MISSING_RESOURCE = 404;
    public static final int NETWORK_DISCONNECTED = -1004;
    public static final int NETWORK_ERROR = -1000;
    public static final int NETWORK_WRONG_URL_ERROR = -1003;
    public static final int NOT_SUPPORTED_TRANSACTION_STATUS = -12000;
    public static final int NOT_YET_LOGGED_IN_ERROR = -6003;
    public static final int OFFLINE_LOGIN_IMPOSSIBLE_ERROR = -6001;
    public static final int ORDER_SIGNING_VIOLATED = -14000;
    public static final int PASSWORD_MISSING_ERROR = -4000;
    public static final int PASSWORD_NOT_STRONG_ENOUGH_ERROR = -4001;
    public static final int PASSWORD_WRONG_ERROR = -4002;
    public static final int ROOT_ACTIVITY_NOT_PROVIDED_ERROR = -9001;
    public static final int SERVER_ADDRESS_NOT_SET_ERROR = -9000;
    public static final int SESSION_TOKEN_EXPIRED = -11001;
    public static final int SESSION_TOKEN_EXPIRED_ERROR = -2001;
    public static final int SESSION_TOKEN_INVALID_ERROR = -2000;
    public static final int SESSION_TOKEN_MISSING_ERROR = -2002;
    public static final int SIGNUP_FIRST_NAME_MISSING = -8000;
    public static final int SIGNUP_LAST_NAME_MISSING = -8001;
    public static final int TRANSACTION_CANT_BE_PREPARED = -10004;
    public static final int TRANSACTION_CREATION_ERROR = -13000;
    public static final int TRANSACTION_FETCH_FAILED = -10003;
    public static final int TRANSACTION_ID_MISSING_ERROR = -10000;
    public static final int TRANSACTION_TYPE_NOT_SUPPORTED = -10001;
    public static final int TRANSACTION_WITH_ATTACHMENT_NOT_SUPPORTED = -10005;
    public static final int TRANSACTION_WITH_NOTARIZATION_NOT_SUPPORTED = -10006;
    public static final int UNAUTHORIZED_HTTP_CALL = 401;
    public static final int UNKNOWN_ERROR = -1;
    public static final int USER_NAME_PASSWORD_COMBINATION_ERROR = -6002;
    public static final int WRONG_INPUT_ERROR = -2;

    /**
     * Shared ready-made instances for generic failures and for having no network, so callers need
     * not build them each time.
     */
    public static Error unknownError = new Error(UNKNOWN_ERROR, "unknown.error", "unknown error");
    public static Error missingConnectionError = new Error(NETWORK_DISCONNECTED, "network.disconnected", "There is no network connectivity.");

    /**
     * Message code id e.g. 400, 500 etc
     */
    private int code;
    /**
     * Message to support human readable error message to user
     */
    private String message;

    /**
     * Message key that can be used for localization of the message.
     */
    private String messageKey;

    public Error(int code, String messageKey, String message) {
        this.code = code;
        this.messageKey = messageKey;
        this.message = message;
    }

    /**
     * The exception's getMessage, which may be null, becomes the key. Its toString, usually the
     * class name followed by that message, becomes the readable message.
     */
    public Error(int code, Exception exception) {
        this.code = code;
        this.messageKey = exception.getMessage();
        this.message = exception.toString();
    }

    public Error(Map<String, Object> map) {
        try {
            // The code must be stored as a Double; a missing code or any other number type throws.
            // For example, {"code": 404.0} gives code 404, while the Integer code written by toMap
            // ends in the catch below.
            this.code = ((Double)map.get(CODE_KEY)).intValue();
            this.messageKey = (String)map.get("messageKey");
            // A missing messageKey or message simply becomes null here and does not trigger the
            // fallback.
            this.message = (String)map.get("message");

        } catch(Exception e) {
            // Any failure, including a null map, resets all three fields to the same values as
            // unknownError.
            this.code = UNKNOWN_ERROR;
            this.messageKey = "unknown.error";
            this.message = "unknown error";
        }
    }

    @Override
    public String toString() {
        // For missingConnectionError this gives "Error (-1004) : (network.disconnected) : There is
        // no network connectivity."
        return "Error ("+code+") : ("+messageKey+") : " + message;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // The code is stored as an Integer, not the Double the map constructor reads.
        map.put(CODE_KEY, code);
        map.put("messageKey", messageKey);
        map.put("message", message);

        return map;
    }

    /**
     * Gets message from the error
     *
     * @return message string
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets message key from the error
     *
     * @return message key string
     */
    public String getMessageKey() {
        return messageKey;
    }

    /**
     * Gets message code from the error
     *
     * @return integer for code
     */
    public int getCode() {
        return code;
    }

    /**
     * Checks if it is Connection error
     * @return true if it's connection error, false otherwise
     */
    public boolean isConnectionError() {
        // connection errors occupy the range -1000 down to -1200
        return code <= NETWORK_ERROR && code >= -1200;
    }

    public static Map<String, Object> getErrorMap(String errorKey, int code, String messageKey, String message) {
        // Wraps a newly built Error under the caller's key, for example ERROR_KEY, so the result
        // can be handed on as a one-entry map.
        return getErrorMap(errorKey, new Error(code, messageKey, message));
    }

    public static Map<String, Object> getErrorMap(String errorKey, Error error) {
        Map<String, Object> map = new HashMap<>();
        map.put(errorKey, error);

        return map;
    }

    public boolean isUnAuthorizedSessionErrorForSender() {
        // Matches only the exact error built by getErrorFromServerResponse when a 401 response
        // gives the reason senderExpiryRedirect.
        return (this.getCode() == UNAUTHORIZED_HTTP_CALL
                && "senderExpiryRedirect".equals(this.getMessageKey()));
    }
    public boolean isUnAuthorizedSessionErrorForSigner() {
        return (this.getCode() == UNAUTHORIZED_HTTP_CALL
                && "signerExpiryRedirect".equals(this.getMessageKey()));
    }

    public static Error getErrorFromServerResponse(int responseCode, Map<String, Object> responseMap) {
        Error errorToUse;
        // Only 401 responses are checked for a reason field. For them responseMap must be
        // non-null, because its get is called directly, while for other codes a null map ends in
        // the unknown-error fallback.
        if (responseCode == UNAUTHORIZED_HTTP_CALL) {
            if ("senderExpiryRedirect".equals(responseMap.get("reason"))) {
                errorToUse = new Error(UNAUTHORIZED_HTTP_CALL, "senderExpiryRedirect", "Session expired for sender.");
            } else if ("signerExpiryRedirect".equals(responseMap.get("reason"))) {
                errorToUse = new Error(UNAUTHORIZED_HTTP_CALL, "signerExpiryRedirect", "Session expired for signer.");
            } else {
                // A 401 with any other reason is parsed like any other response, so it keeps
                // whatever code the body holds.
                errorToUse = new Error(responseMap);
            }
        } else {
            errorToUse = new Error(responseMap);
        }
        return errorToUse;
    }

    public boolean isSessionTokenExpiredSession() {
        // Matches only -11001, not SESSION_TOKEN_EXPIRED_ERROR (-2001).
        return (this.getCode() == SESSION_TOKEN_EXPIRED);
    }
    public boolean isAuthError() {
        // True for a 401 whose key reports an incorrect username or password, or for
        // USER_NAME_PASSWORD_COMBINATION_ERROR whatever its key.
        return (this.getCode() == UNAUTHORIZED_HTTP_CALL
                && "error.unauthorised.incorrectUsernameOrPassword".equals(this.getMessageKey()))
                || this.getCode() == USER_NAME_PASSWORD_COMBINATION_ERROR;
    }
}
