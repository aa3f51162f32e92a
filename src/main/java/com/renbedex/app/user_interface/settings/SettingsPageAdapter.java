/*
 * Supplies the pages of the settings ViewPager. Position 0 is a new GeneralSettingsView and
 * position 1 a SubscriptionsView. In sandbox or is10_13 environments only one page exists.
 * instantiateItem adds each page to the container and returns the view itself as its key, which is
 * why isViewFromObject compares identity and destroyItem casts the key back to a View. The owner
 * is held weakly.
 */
package com.renbedex.app.user_interface.settings;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renbedex.app.EnvironmentsViewModel;

import java.lang.ref.WeakReference;

public class SettingsPageAdapter extends PagerAdapter {
    private Context context;
    /**
     * Weak so that the adapter does not keep the owning SettingsViewPhone alive.
     */
    private WeakReference<SettingsPageAdapterListener> listener;

    interface SettingsPageAdapterListener {
        SettingsViewPhone getReferenceToAccountPage();
    }

    SettingsPageAdapter(Context context,SettingsPageAdapter.SettingsPageAdapterListener listener) {
        this.context = context;
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public int getCount() {
        // Recomputed on every call. For example, sandbox gives 1, so the pager never asks for
        // position 1 and no SubscriptionsView is built.
        boolean isSandbox = EnvironmentsViewModel.isSandBox();
        boolean is10_13 = EnvironmentsViewModel.is10_13();

        if(isSandbox || is10_13)
            return 1;
        else
            return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = null;
        switch (position) {
            case 0:
                layout = new GeneralSettingsView(context);
                break;
            case 1:
                layout = new SubscriptionsView(context);
                break;
            default:
                // Not reached while getCount returns at most 2, because the pager only asks for
                // positions below the count.
                return super.instantiateItem(container, position);
        }
        if(listener != null && listener.get() != null){
            if (layout instanceof GeneralSettingsView) {

            }else if(layout instanceof SubscriptionsView){

            }
        }
        // Each page fills the pager in both directions.
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The key is the page view returned by instantiateItem, so removing it detaches that page.
        View viewToRemove = (View) view;
        container.removeView(viewToRemove);
    }
}
