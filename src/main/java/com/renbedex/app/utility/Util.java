/*
 * Static helpers for views, transactions, installed packages, app settings and strings.
 * changeBackgroundColor either sets a color at once or animates to it, and in both cases finishes
 * by setting the exact target color and running an optional callback. Two switches map transaction
 * types and filters to color resource ids. Other helpers check whether a package is installed and
 * enabled, load or save the app settings under one fixed persistence key, and capitalize the first
 * letter of a string.
 */
package com.renbedex.app.utility;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.view.View;

import com.renbedex.app.R;
import com.renbedex.app.user_interface.settings.AppSettings;
import com.renbedex.sdk.backend.datastore.ObjectPersistentManager;
import com.renbedex.sdk.datamodel.manage.Transaction;

public class Util {
    public static void changeBackgroundColor(final View view, boolean animated, long duration, final int colorTo, @Nullable final Runnable completion) {
        // Shared by both paths so the final color is always set exactly and the completion runs
        // after it. colorTo is a color value, not a resource id.
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                view.setBackgroundColor(colorTo);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            // Animation needs the current background to be a ColorDrawable; any other background
            // throws ClassCastException here.
            ColorDrawable originalDrawable = (ColorDrawable) view.getBackground();
            int colorFrom = originalDrawable.getColor();

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(duration);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    view.setBackgroundColor((Integer) animator.getAnimatedValue());
                }

            });
            // The end action is attached to both end and cancel, so the target color is also
            // applied when the animation is cancelled.
            colorAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    endAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            colorAnimation.start();
        } else {
            endAction.run();
        }
    }

    /**
     * Returns a color resource id, which callers must resolve to a color before passing it to
     * changeBackgroundColor.
     */
    public static int backgroundColorForTransactionType(Transaction.TransactionType transactionType) {
        switch (transactionType) {
            case REQUIRES_YOUR_SIGNATURE:
                return R.color.requireYourSignatureColor;
            case WAITING_COMPLETION:
                return R.color.waitingCompletionColor;
            case WAITING_ON_OTHERS:
                return R.color.waitingOnOthersColor;
            case CANCELED:
                return R.color.cancelledColor;
            case COMPLETED:
                return R.color.completedColor;
            case DRAFT:
                return R.color.draftColor;
            case EXPIRED:
                return R.color.expiredColor;
            case EXPIRING_SOON:
                return R.color.expiringSoonColor;
            case OPTED_OUT:
                return R.color.optedOutColor;
            case DECLINED:
                return R.color.declineButtonColor;
            case TEMPLATE:
                return R.color.templateColor;
            case TRASHED:
                return R.color.trashedColor;
            // Any type without its own case falls back to the green check mark color.
            default:
                return R.color.greenCheckMarkColor;
        }
    }

    public static int backgroundColorForTransactionFilter(Transaction.TransactionFilter transactionFilter) {
        switch (transactionFilter) {

            case REQUIRES_YOUR_SIGNATURE:
                return R.color.requireYourSignatureColor;
            case CANCELED:
                return R.color.cancelledColor;
            case COMPLETED:
                return R.color.completedColor;
            case DRAFTS:
                return R.color.draftColor;
            case EXPIRING_SOON:
                return R.color.expiringSoonColor;

            case CREATED_BY_CURRENT_USER:
                return R.color.myTransactions;
            case INBOX:
                return R.color.inboxColor;
            case TRASHED:
                return R.color.trashedColor;
            // Filters without a case, for example IN_PROGRESS, get the green check mark color.
            default:
                return R.color.greenCheckMarkColor;
        }
    }

    /**
     * The argument is a package name. If the package is missing, the lookup throws
     * NameNotFoundException and the result is false. If it is present, the result is the
     * application's enabled flag, so a disabled app counts as not installed.
     */
    public static boolean isApplicationInstalled(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            appInstalled = pm.getApplicationInfo(uri.toString(), 0).enabled;
        } catch (PackageManager.NameNotFoundException e){
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * On the first load, default settings are created and persisted, so later loads return the
     * stored object. The store result is ignored here.
     */
    public static AppSettings loadAppSettings() {
        final String key = "com.vasco.renbeDex.android.app.appSettings.persistenceKey";
        Object object = ObjectPersistentManager.getObject(key);
        if (object == null) {
            AppSettings settings = new AppSettings();
            ObjectPersistentManager.storeObject(settings, key);
            return settings;
        } else {
            return (AppSettings) object;
        }
    }

    /**
     * Uses the same key as loadAppSettings and returns whatever the store reports.
     */
    public static boolean saveAppSettings(AppSettings appSettings) {
        final String key = "com.vasco.renbeDex.android.app.appSettings.persistenceKey";
        return ObjectPersistentManager.storeObject(appSettings, key);
    }

    /**
     * null and "" are returned unchanged, "a" becomes "A" and "hello" becomes "Hello". Only the
     * first character changes, and it uses the default locale's upper-casing.
     */
    public static String stringWithFirstLetterCapitalized(String oldString) {
        String newString = "";

        if (oldString == null || oldString.length() == 0) {
            newString = oldString;
        } else if (oldString.length() == 1) {
            newString = oldString.toUpperCase();
        } else {
            String firstCharacter =  oldString.substring(0, 1);
            String remainingCharacters =  oldString.substring(1);
            newString = firstCharacter.toUpperCase() + remainingCharacters;
        }

        return newString;
    }

}
