/*
 * Holds one banner's message, optional icon, display time in milliseconds, type and an opaque
 * action object, and is Serializable so it can be stored or passed as one value. Its nested Type
 * enum turns each kind of banner into a background colour, a text colour and a default icon
 * string. BannerNotificationView reads all of these in updateUI: it shows the notification's own
 * icon when one is set and falls back to the type's icon otherwise. It only schedules a timeout in
 * startTimer when the duration is above zero.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.banner_notification;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.renbedex.sdk.R;

import java.io.Serializable;

//== CLASS DESCRIPTION ================================================================================

/**
 * Data class used to represent a banner notification.
 */
@Keep
public class BannerNotification implements Serializable
{
    //== CONSTANTS ====================================================================================

    public static final long DISPLAY_DURATION_FOREVER = 0;
    /**
     * Both values are in milliseconds, so SHORT is 4 seconds; FOREVER (0) fails the duration > 0
     * check in BannerNotificationView.startTimer, so such a banner never times out and must be
     * dismissed by tap or swipe.
     */
    public static final long DISPLAY_DURATION_SHORT = 4000;


    //== PROPERTIES ===================================================================================

    private Type type;
    /**
     * Stored and returned unchanged; nothing in this class or the banner view reads or interprets
     * it.
     */
    @Nullable private Object action;
    /**
     * When non-null it replaces Type.getIcon() in the banner view; when null the type's default
     * icon is shown.
     */
    @Nullable private String iCon;
    private String message;
    /**
     * Values of zero or less leave the banner without a timer.
     */
    private long displayDuration;


    //== CONSTRUCTORS =================================================================================

    /**
     * Create a new banner notification.
     *
     * @param message          Notification's message.
     * @param iCon             Notification's icon.
     * @param displayDuration  Time interval (in milliseconds) that the notification should be
     *                         visible. 0 for infinite duration.
     * @param type             Notification's type.
     */
    public BannerNotification(String message, @Nullable String iCon, long displayDuration, Type type, @Nullable Object action)
    {
        // Arguments are stored without checks; type must be non-null because the banner view calls
        // getType() methods on every update.
        this.message = message;
        this.displayDuration = displayDuration;
        this.type = type;
        this.action = action;
        this.iCon = iCon;
    }


    //== GETTERS ======================================================================================

    /**
     * @return Type of this notification.
     */
    public Type getType()
    {
        return type;
    }

    /**
     * @return Action object of this notification.
     */
    @Nullable
    public Object getAction()
    {
        return action;
    }

    /**
     * @return Message of this notification.
     */
    public String getMessage()
    {
        return message;
    }

    /**
     *
     * @return iCon of this notification
     */
    @Nullable
    public String getIcon(){ return iCon; }

    /**
     * @return Display duration of this notification.
     */
    public long getDisplayDuration()
    {
        return displayDuration;
    }


    //== ENUMS ========================================================================================

    /**
     * Type of banner notification.
     */
    @Keep
    public enum Type
    {
        /**
         * Every constant has its own case in all three switches below, and switch(this) can never
         * see null, so the default branches are not reached.
         */
        CONFIRMATION,// success
        FAILURE,     // failure
        WARNING,     // warning
        TOAST;

        @Keep
        public int getBackgroundColor(Context context)
        {
            switch (this)
            {
            case CONFIRMATION:
            {
                // Colours are resolved through the given context's resources, so the caller's
                // context must carry these colour resources.
                return ContextCompat.getColor(context, R.color.confirmationBannerBackground);
            }

            case FAILURE:
            {
                return ContextCompat.getColor(context, R.color.failureBannerBackground);
            }

            case WARNING:
            {
                return ContextCompat.getColor(context, R.color.warningBannerBackground);
            }

            case TOAST:
            {
                return ContextCompat.getColor(context, R.color.toastBannerBackground);
            }

            default:
            {
                return -1;
            }
            }
        }

        public int getTextColor(Context context)
        {
            switch (this)
            {
                case CONFIRMATION:
                {
                    // The three coloured banner types use the fixed white constant with no
                    // resource lookup; only TOAST reads a colour resource.
                    return Color.WHITE;
                }

                case FAILURE:
                {
                    return Color.WHITE;
                }

                case WARNING:
                {
                    return Color.WHITE;
                }

                case TOAST:
                {
                    return ContextCompat.getColor(context, R.color.textColorBlack);
                }

                default:
                {
                    return ContextCompat.getColor(context, R.color.textColorBlack);
                }
            }
        }

        public String getIcon()
        {
            switch (this)
            {
            case CONFIRMATION:
            {
                // Default icon text for the type; it is drawn in the icon typeface the banner view
                // applies, and is used only when the notification carries no icon of its own.
                return "C";
            }

            case FAILURE:
            {
                return "D";
            }

            case WARNING:
            {
                return "a";
            }

            case TOAST:
            {
                return "";
            }

            default:
            {
                return "";
            }
            }
        }
    }
}
