package com.renbedex.sdk.datamodel;

import android.support.annotation.Keep;

import com.renbedex.sdk.utility.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Represents the billing subscription and the expiration date of a free trial.
 */
@Keep
public class Subscription implements Serializable
{
    @Keep
    private enum SubscriptionType
    {
        SANDBOX,
        FREE,
        MONTHLY,
        YEARLY,
        CANCELLED
    }

    /**
     * Trial length used by both the no-arg constructor and the map constructor.
     */
    private final int numberOfFreeDaysForTrialPlan = 30;
    private final String LICENSES_KEY = "licenses";
    private final String PAID_UNTIL_KEY = "paidUntil";
    private final String PLAN_KEY = "plan";
    private final String CYCLE_KEY = "cycle";

    /**
     * Every constructor overwrites this initial value.
     */
    private SubscriptionType type = SubscriptionType.FREE;
    private Date expirationDate;

    /**
     * Ctor for creating this subscription by its type and expiration date.
     *
     * @param type           Type of the subscription.
     * @param expirationDate Expiration date fo the subscription.
     */
    public Subscription(SubscriptionType type, Date expirationDate)
    {
        this.type = type;
        this.expirationDate = expirationDate;
    }

    /**
     * Ctor for creating this subscription based on the given JSON mapping.
     *
     * @param user JSON containing data to load this subscription.
     */
    @SuppressWarnings("unchecked")
    public Subscription(Map<String, Object> user)
    {
        SubscriptionType type = SubscriptionType.FREE;

        // Trial expiry: 1000L*60*60*24*30 = 2,592,000,000 ms. The L keeps the product in long; in
        // int it would exceed 2,147,483,647 and overflow. The result is exactly 30×24 hours from
        // now, regardless of calendar or daylight-saving changes.
        Date date = new Date(Calendar.getInstance().getTimeInMillis() + (1000L * 60 * 60 * 24 * numberOfFreeDaysForTrialPlan));

        // A non-list value under "licenses" throws ClassCastException. An empty or missing list
        // leaves a FREE subscription with the 30-day trial expiry.
        ArrayList<Map<String, Object>> subscriptionList = (ArrayList<Map<String, Object>>) user.get(LICENSES_KEY);

        // Check if the user has a monthly or yearly subscription plan.
        if (subscriptionList != null && subscriptionList.size() > 0)
        {
            // Take the latest subscription.
            Map<String, Object> lastSubscription = subscriptionList.get(subscriptionList.size() - 1);

            // Retrieve the subscription period; keep the trial period if it can't be read.
            Date paidUntil = Util.dateFromServerString((String) lastSubscription.get(PAID_UNTIL_KEY));

            if (paidUntil != null)
                date = paidUntil;

            // Get the plan used.
            Map<String, Object> planMap = (Map<String, Object>) lastSubscription.get(PLAN_KEY);

            // Resolve if the subscription used is either monthly or yearly.
            if (planMap != null && planMap.get(CYCLE_KEY) != null)
            {
                String planType = (String) planMap.get(CYCLE_KEY);
                // Matching is exact and case-sensitive, so "year" or any unknown cycle resolves to
                // FREE. A plan with no cycle keeps the FREE default.
                switch (planType)
                {
                    case "YEAR":
                        type = SubscriptionType.YEARLY;
                        break;

                    case "MONTH":
                        type = SubscriptionType.MONTHLY;
                        break;

                    default:
                        type = SubscriptionType.FREE;
                }
            }

            // Checked after the cycle, so a cancelled plan overrides YEARLY or MONTHLY while
            // keeping the paidUntil date.
            if (planMap != null && (planMap.get("id") != null && planMap.get("id").equals("cancelled")))
            {
                type = SubscriptionType.CANCELLED;
            }
        }

        this.type = type;
        this.expirationDate = date;
    }

    /**
     * Ctor for creating a subscription with a free trial period.
     */
    public Subscription()
    {
        this.type = SubscriptionType.FREE;
        expirationDate = new Date(Calendar.getInstance().getTimeInMillis() + (1000L * 60 * 60 * 24 * numberOfFreeDaysForTrialPlan));
    }

    /**
     * Sets the subscription type.
     *
     * @param type The subscription type to set.
     */
    public void setType(SubscriptionType type)
    {
        this.type = type;
    }

    /**
     * Sets the subscription expiration date.
     *
     * @param expirationDate The expiration date of the subscription to set.
     */
    public void setExpirationDate(Date expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    /**
     * Gets the currently set subscription type.
     *
     * @return The subscription type.
     */
    public SubscriptionType getType()
    {
        return type;
    }

    /**
     * Gets the date of the expiration of the subscription.
     *
     * @return The expiration date.
     */
    public Date getExpirationDate()
    {
        return expirationDate;
    }

    /**
     * Checks if the subscription is still valid or not.
     *
     * @return True if the subscription is expired, and thus not able to be used anymore, false
     * otherwise.
     */
    public boolean isExpired()
    {
        // Returns false at the exact expiration instant. Throws NullPointerException if
        // expirationDate was set to null.
        return new Date().after(expirationDate);
    }

    /**
     * Checks if the subscription is cancelled or not.
     *
     * @return True if the subscription is cancelled, false otherwise.
     */
    public boolean isCancelled()
    {
        return (type == SubscriptionType.CANCELLED);
    }

    /**
     * Gets the number of days the user still can use the SDK.
     *
     * @return The number of remaining days.
     */
    public long getNumberOfRemainingDays()
    {
        Date currentDate = new Date();
        long remainingMillis = expirationDate.getTime() - currentDate.getTime();
        // TimeUnit.convert truncates toward zero. For example, 36 hours left gives 1 day, and 12
        // hours past expiry gives 0, so the result only goes negative after a full day has passed.
        long remainingDays = TimeUnit.DAYS.convert(remainingMillis, TimeUnit.MILLISECONDS);

        return remainingDays;
    }

}
