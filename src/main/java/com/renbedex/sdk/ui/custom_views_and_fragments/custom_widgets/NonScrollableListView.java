package com.renbedex.sdk.ui.custom_views_and_fragments.custom_widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that is as tall as all of its rows, for use inside a scrolling parent. It never
 * scrolls by itself, so every row is laid out and can be found by getRowAtLocation.
 */
public class NonScrollableListView extends ListView {

    public NonScrollableListView(Context context) {
        super(context);
    }

    public NonScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height makes the list measure every row.
        int fullHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeightSpec);
    }

    /**
     * The row under a point given in raw screen coordinates (MotionEvent.getRawX/getRawY), or null
     * when no row lies there.
     */
    @Nullable
    public View getRowAtLocation(float rawX, float rawY) {
        int[] location = new int[2];
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            row.getLocationOnScreen(location);
            if (rawX >= location[0] && rawX < location[0] + row.getWidth() && rawY >= location[1] && rawY < location[1] + row.getHeight()) {
                return row;
            }
        }
        return null;
    }
}
