/*
 * Feeds a list with one SubscriptionPlanCell per SkuDetails product, reusing recycled cells where
 * it can. Each position's id is the position itself. A null product list counts as empty. The
 * title, description and price text of each product are copied into the cell.
 */
package com.renbedex.app.user_interface.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.anjlab.android.iab.v3.SkuDetails;
import com.renbedex.app.R;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

public class SubscriptionsAdapter extends BaseAdapter {
    /**
     * Kept by reference as passed in. A null list gives zero rows.
     */
    private ArrayList<SkuDetails> products;
    private Context context;
    @Nullable
    private Typeface eslFont;
    @Nullable
    private Typeface roboto;

    SubscriptionsAdapter(Context context, ArrayList<SkuDetails> products){
        this.products = products;
        this.context = context;

        eslFont = Util.getFontFromResources(R.raw.ios_esl_font);
        roboto = Util.getFontFromResources(R.raw.roboto_regular);
    }

    @Override
    public int getCount() {
        if(products == null)return 0;
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change when the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SubscriptionPlanCell subscriptionPlanCell;

        // A recycled view is reused only if it is already a SubscriptionPlanCell; otherwise a new
        // cell is built.
        if(view != null && view instanceof SubscriptionPlanCell){
            subscriptionPlanCell = (SubscriptionPlanCell) view;
        }else{
            subscriptionPlanCell = new SubscriptionPlanCell(context);
        }

        SkuDetails product = products.get(i);

        // A null entry sets nothing, so a reused cell keeps showing the previous plan's text.
        if(product != null){
            // The tag is removed wherever it appears, and nearby spaces stay: "Pro (renbeDex)"
            // becomes "Pro ".
            subscriptionPlanCell.setPlanName(product.title.replace("(renbeDex)", ""));
            subscriptionPlanCell.setPlanDescription(product.description);
            subscriptionPlanCell.setPlanPrice(product.priceText);
        }
        return subscriptionPlanCell;
    }
}
