package com.renbedex.sdk.ui.custom_views_and_fragments.banner_notification;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

//== CLASS DESCRIPTION ================================================================================

/**
 * Banner notification that appears above the UI.
 */
@Keep
public class BannerNotificationView extends LinearLayout implements View.OnClickListener
{
    //== PROPERTIES ===================================================================================

    @Nullable private BannerNotification notification;

    /**
     * Stops startTimer from scheduling a second timeout while one is still pending.
     */
    private boolean timerStarted = false;
    /**
     * The view only stores this flag and never acts on it itself, so the owner decides what
     * dismissal means.
     */
    private boolean dismissed    = false;

    /**
     * Sentinel far above any real touch. While it is set, no ACTION_MOVE can cross the swipe
     * threshold until a fresh ACTION_DOWN records a real start point.
     */
    private float initialTouchY = -100000;

    // Views
    private LinearLayout backgroundView;
    private TextView iConTextView;
    private TextView messageTextView;

    // Listener
    private WeakReference<BannerNotificationViewListener> listener;


    //== CONSTRUCTORS =================================================================================

    public BannerNotificationView(Context context)
    {
        super(context);
        initialize(context);
    }

    public BannerNotificationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public BannerNotificationView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerNotificationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }


    //== SETTERS ======================================================================================

    /**
     * Set the listener of the banner notification view.
     *
     * @param listener  BannerNotificationViewListener that will be notified.
     */
    public void setListener(BannerNotificationViewListener listener)
    {
        // Held weakly so the view does not keep its owner alive. Once the listener is collected,
        // callbacks are silently skipped.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Set the notification of the banner notification view.
     *
     * If the parameter is null, the displayed content is left unchanged.
     *
     * @param notification  BannerNotification.
     */
    public void setNotification(@Nullable BannerNotification notification)
    {
        this.notification = notification;
        updateUI();
    }

    /**
     * Set whether this banner notification was dismissed.
     *
     * @param dismissed  Flag specifying whether the notification was dismissed.
     */
    public void setDismissed(boolean dismissed)
    {
        this.dismissed = dismissed;
    }


    //== GETTERS ======================================================================================

    /**
     * @return Notification displayed in this view.
     */
    @Nullable
    public BannerNotification getNotification()
    {
        return notification;
    }

    /**
     * @return true if this banner notification was dismissed.
     */
    public boolean isDismissed()
    {
        return dismissed;
    }


    //== METHODS ======================================================================================

    private void initialize(Context context)
    {
        // In the layout editor nothing is inflated, so the child view fields stay null there.
        if (this.isInEditMode())
        {
            return;
        }

        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context)
    {
        View view = inflate(context, R.layout.view_banner_notification, this);
        backgroundView = (LinearLayout) view.findViewById(R.id.bannerView_backgroundView);
        iConTextView = (TextView) view.findViewById(R.id.bannerView_iConTextView);
        messageTextView = (TextView) view.findViewById(R.id.bannerView_messageTextView);
    }

    private void setupListeners()
    {
        backgroundView.setOnClickListener(this);
    }

    private void setupUI()
    {
        Typeface iConFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iConFont != null)
        {
            iConTextView.setTypeface(iConFont);
        }

        Typeface messageFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (messageFont != null)
        {
            messageTextView.setTypeface(messageFont);
        }

        iConTextView.setText("");
        messageTextView.setText("");
    }

    private void updateUI()
    {
        if (notification == null)
        {
            return;
        }

        // Start from the type's default icon; any non-null icon on the notification overrides it.
        String iCon = notification.getType().getIcon();
        if(notification.getIcon() != null)
            iCon = notification.getIcon();


        // banner icon
        iConTextView.setText(iCon);
        // The icon shares the message's text colour, so both contrast with the type's background.
        iConTextView.setTextColor(notification.getType().getTextColor(this.getContext()));

        // banner text
        messageTextView.setText(notification.getMessage());
        messageTextView.setTextColor(notification.getType().getTextColor(this.getContext()));

        // banner background colour
        backgroundView.setBackgroundColor(notification.getType().getBackgroundColor(this.getContext()));
    }

    /**
     * Start the banner notification view's timer.
     *
     * If the timer is already running, this method does not have any effect.
     *
     * @return true if timer started, false otherwise.
     */
    public boolean startTimer()
    {
        // Schedules only for a positive duration and only once. With 0 the banner stays until it
        // is tapped or swiped away.
        if ((notification != null) && (notification.getDisplayDuration() > 0) && (!timerStarted))
        {
            Util.runAfterDelay(notification.getDisplayDuration(), new Runnable()
            {
                @Override
                public void run()
                {
                    // This runs after the delay, and the runnable holds this view until then.
                    if ((listener != null) && (listener.get() != null))
                    {
                        listener.get().bannerNotificationViewTimedOut(BannerNotificationView.this);

                        timerStarted = false;
                    }
                }
            });

            timerStarted = true;

            return true;
        }

        return false;
    }

    /**
     * Tracks vertical swipes to request dismissal of the banner, while still passing the original
     * touch events on (so that the underlying view can react too - e.g. highlight a button when tapped).
     *
     * @param ev  Motion event to be processed.
     * @return value returned by super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        {
            // Y is in this view's coordinates, so the swipe threshold is measured from where the
            // finger landed.
            initialTouchY = ev.getY();
            break;
        }

        // An upward move of more than half the banner height requests dismissal. For example, with
        // height 120 and a down at y=100, a move to y<40 triggers it.
        case MotionEvent.ACTION_MOVE:
        {
            // Swiping up to MANUALLY dismiss banner
            if (ev.getY() < (initialTouchY - getHeight() / 2))
            {
                if ((listener != null) && (listener.get() != null))
                {
                    listener.get().bannerNotificationViewDismissalRequested(this);
                }

                // Keeps the background from treating the release of this swipe as a tap.
                backgroundView.setClickable(false);

                // Reset so the rest of the same gesture cannot request dismissal a second time.
                initialTouchY = -100000;
            }

            break;
        }

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        {
            // Clear the start point so a later move without a new down is ignored.
            initialTouchY = -100000;
            break;
        }
        }

        // Always forwarded, so children still receive the whole gesture and the framework's return
        // value is kept.
        return super.dispatchTouchEvent(ev);
    }


    //== INTERFACE METHODS ============================================================================

    /**
     * OnClick event
     *
     * @param v View that was clicked.
     */
    @Override
    public void onClick(View v)
    {
        // notify listener when banner is tapped
        if (v.getId() == R.id.bannerView_backgroundView)
        {
            if ((listener != null) && (listener.get() != null))
            {
                listener.get().bannerNotificationViewTapped(this);
            }
        }
    }


    //== INTERFACES ===================================================================================

    /**
     * Interface definition for a callback to be invoked when the banner notification view is tapped,
     * timed out, or dismissal is requested.
     */
    @Keep
    public interface BannerNotificationViewListener
    {
        /**
         * Callback method called when a banner notification view is tapped.
         *
         * @param bannerNotificationView  Banner notification view that was tapped.
         */
        void bannerNotificationViewTapped(BannerNotificationView bannerNotificationView);

        /**
         * Callback method called when a banner notification view's timer has elapsed.
         *
         * @param bannerNotificationView  BannerNotificationView that timed out.
         */
        void bannerNotificationViewTimedOut(BannerNotificationView bannerNotificationView);

        /**
         * Callback method called when a banner notification view's dismissal has been requested.
         *
         * @param bannerNotificationView  BannerNotificationView that had its dismissal requested.
         */
        void bannerNotificationViewDismissalRequested(BannerNotificationView bannerNotificationView);
    }
}
