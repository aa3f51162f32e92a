/*
 * Supplies a ViewPager with three fixed account pages (personal info, password update,
 * signatures), building a new view each time the pager asks for a position. Each new page gets, as
 * its listener, the account screen returned by the weakly held adapter listener. It is then sized
 * to fill the pager, added to the container and returned as its own key. That identity is what
 * isViewFromObject compares and what destroyItem removes.
 */
package com.renbedex.app.user_interface.account;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class AccountPageAdapter extends PagerAdapter {

    private Context context;
    /**
     * Held weakly so the adapter does not keep its listener alive; once it is collected, pages are
     * still built but get no listener.
     */
    private WeakReference<AccountPageAdapterListener> listener;

    AccountPageAdapter(Context context, AccountPageAdapterListener listener) {
        this.context = context;
        this.listener = new WeakReference<>(listener);
    }


    // The number of pages
    @Override
    public int getCount() {
        // Positions handed to instantiateItem therefore stay within 0..2, matching the three cases
        // below.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View personalInfoView;

        switch (position) {
            case 0:
                personalInfoView = new AccountView_PersonalInfo(context);
                break;
            case 1:
                personalInfoView = new AccountView_PasswordUpdate(context);
                break;
            case 2:
                personalInfoView = new AccountView_Signatures(context);
                break;
            default:
                // Reached only for a position outside 0..2, which getCount keeps the pager from
                // requesting.
                return super.instantiateItem(container, position);
        }

        // All three page types receive the same object, the AccountViewPhone returned by
        // getReferenceToAccountPage, as their listener.
        if (listener != null && listener.get() != null) {

            if (personalInfoView instanceof AccountView_PersonalInfo) {
                ((AccountView_PersonalInfo) personalInfoView).setListener(listener.get().getReferenceToAccountPage());
            }

            if (personalInfoView instanceof AccountView_PasswordUpdate) {
                ((AccountView_PasswordUpdate) personalInfoView).setListener(listener.get().getReferenceToAccountPage());
            }

            if (personalInfoView instanceof AccountView_Signatures) {
                ((AccountView_Signatures) personalInfoView).setListener(listener.get().getReferenceToAccountPage());
            }
        }

        // MATCH_PARENT in both directions makes each page fill the pager's full area.
        personalInfoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The pager expects the adapter to attach the page itself; destroyItem later removes this
        // same view.
        container.addView(personalInfoView);

        return personalInfoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    interface AccountPageAdapterListener {
        AccountViewPhone getReferenceToAccountPage();
    }
}
