package com.renbedex.sdk.ui.custom_views_and_fragments.custom_widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * An ExpandableListView whose groups can open and close with a short animation. The group state
 * changes at once, as with expandGroup/collapseGroup; only the look is animated: the rows of an
 * opening group fade and slide in, the rows of a closing group fade out as a snapshot.
 * Adapters extend AnimatedExpandableListAdapter and supply their children through
 * getRealChildView/getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 200; // in milliseconds

    private AnimatedExpandableListAdapter animatedAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        animatedAdapter = (adapter instanceof AnimatedExpandableListAdapter) ? (AnimatedExpandableListAdapter) adapter : null;
    }

    /**
     * Expands the group; its rows fade and slide in as they are laid out.
     * @return true if the group was expanded by this call
     */
    public boolean expandGroupWithAnimation(final int groupPosition) {
        if (animatedAdapter != null && !isGroupExpanded(groupPosition)) {
            animatedAdapter.groupsAnimatingIn.add(groupPosition);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animatedAdapter.groupsAnimatingIn.remove(groupPosition);
                }
            }, ANIMATION_DURATION);
        }
        return expandGroup(groupPosition);
    }

    /**
     * Collapses the group; the rows it showed fade out over the list.
     * @return true if the group was collapsed by this call
     */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (isGroupExpanded(groupPosition)) {
            int firstVisible = getFirstVisiblePosition();
            for (int i = 0; i < getChildCount(); i++) {
                long packedPosition = getExpandableListPosition(firstVisible + i);
                if (getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_CHILD && getPackedPositionGroup(packedPosition) == groupPosition) {
                    fadeOutSnapshotOf(getChildAt(i));
                }
            }
        }
        return collapseGroup(groupPosition);
    }

    private void fadeOutSnapshotOf(View row) {
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        final BitmapDrawable snapshot = new BitmapDrawable(getResources(), bitmap);
        snapshot.setBounds(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        getOverlay().add(snapshot);

        ObjectAnimator fadeOut = ObjectAnimator.ofInt(snapshot, "alpha", 255, 0);
        fadeOut.setDuration(ANIMATION_DURATION);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getOverlay().remove(snapshot);
            }
        });
        fadeOut.start();
    }

    /**
     * Base adapter for AnimatedExpandableListView. Subclasses implement the real children; the
     * list asks for them through getChildView/getChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private final Set<Integer> groupsAnimatingIn = new HashSet<>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View childView = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (childView != null && groupsAnimatingIn.contains(groupPosition)) {
                AnimationSet animation = new AnimationSet(true);
                animation.addAnimation(new AlphaAnimation(0f, 1f));
                animation.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.3f, Animation.RELATIVE_TO_SELF, 0f));
                animation.setDuration(ANIMATION_DURATION);
                childView.startAnimation(animation);
            }
            return childView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
