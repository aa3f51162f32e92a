package com.renbedex.sdk.utility;

import android.content.Context;
import android.support.annotation.Keep;

import com.renbedex.sdk.R;
import com.renbedex.sdk.backend.network.APICall;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends Google Play subscription receipts to the upgrade endpoint and maps that endpoint's
 * validation errors to localized strings.
 */
public class SubscriptionsManager {

    private static final String PATH_UPGRADE_PLAN = "/api/account/upgrade_request";

    /**
     * This function helps in upgrading plan for a user with a purchased subscription.
     *
     * @param packageName package name the subscription was purchased for
     * @param subscriptionId id of the purchased subscription
     * @param token token represents the payment receipt
     * @param listener notified about the result of the upgrade
     */
    @Keep
    public static void subscribe(String packageName, String subscriptionId, String token, SubscriptionsListener listener) {
            subscribePlan(packageName, subscriptionId, token, listener);
    }

    /**
     * The payload is serialized to a JSON string and sent as a string field inside the body, not
     * as a nested object.
     */
    private static void subscribePlan(String packageName, String subscriptionId, String token, final SubscriptionsListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("platform", "android");

        Map<String, Object> payload = new HashMap<>();
        payload.put("packageName", packageName);
        payload.put("subscriptionId", subscriptionId);
        payload.put("token", token);

        body.put("payload", new Gson().toJson(payload));

        // No headers are passed. listener must be non-null, since both outcomes call it.
        APICall.execute(PATH_UPGRADE_PLAN, APICall.Method.POST, null, body, new APICall.APICallListener() {
            @Override
            public void requestSucceeded(Object data) {
                listener.upgradeDidSucceed();
            }

            @Override
            public void requestFailed(Error error) {
                listener.upgradeDidFail(error);
            }
        });
    }

    @Keep
    public interface SubscriptionsListener {
        void upgradeDidFail(Error error);
        void upgradeDidSucceed();
    }

    /**
     * This function returns a localized error message for the given error.
     *
     * @param context android context
     * @param error can be error from API call or any other error
     */
    @Keep
    public static String getErrorMessage(Context context, Error error) {
        String errorMessage = "Oopps! An error has occured.";
        // This check comes first because switching on a null String throws NullPointerException.
        // error itself must be non-null.
        if (error.getMessageKey() == null) {
            return errorMessage;
        }
        // Keys not listed here keep the fixed English fallback above, which is not localized.
        switch (error.getMessageKey()) {
            case "error.validation.googlePlay.tokenAlreadyRegistered":
                errorMessage = context.getResources().getString(R.string.upgradePlanTokenAlreadyRegisteredError);
                break;
            case "error.validation.googlePlay.subscriptionIdMismatch":
                errorMessage = context.getResources().getString(R.string.upgradePlanSubscriptionIdMismatchError);
                break;
            case "error.validation.googlePlay.subscriptionVerificationError":
                errorMessage = context.getResources().getString(R.string.upgradePlanVerificationError);
                break;
            case "error.validation.planUpgrade.subscriptionServiceNotFound":
                errorMessage = context.getResources().getString(R.string.upgradePlanServiceNotFoundError);
                break;
            case "error.forbidden.permissionToModifyAccount":
                errorMessage = context.getResources().getString(R.string.upgradePlanPermissionToModifyAccountError);
                break;
            case "error.notFound.planNotFound":
                errorMessage = context.getResources().getString(R.string.upgradePlanNotFoundError);
            break;
        }
        return errorMessage;
    }

}
