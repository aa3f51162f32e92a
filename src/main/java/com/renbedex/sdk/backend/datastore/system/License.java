package com.renbedex.sdk.backend.datastore.system;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;

/**
 * One licence of an account: its plan and the date it is paid until.
 */
@Keep
public class License implements Serializable {

    private static final long serialVersionUID = 1L;

    @Nullable
    private Plan plan;
    @Nullable
    private Date paidUntil;

    @Nullable
    public Plan getPlan() {
        return plan;
    }

    @Nullable
    public Date getPaidUntil() {
        return paidUntil;
    }
}
