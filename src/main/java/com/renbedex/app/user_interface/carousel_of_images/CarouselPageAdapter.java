/*
 * Supplies the carousel's pages, building each one on demand as a vertical layout with a slide
 * image above its description text. The page count comes from the image array, and the text comes
 * from the carousel_messages string array at the same position. instantiateItem returns the layout
 * itself, so isViewFromObject can compare by identity, and destroyItem removes that same layout.
 */
package com.renbedex.app.user_interface.carousel_of_images;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.sdk.utility.Util;

// -------------------------------------------------------------------------------------- INTERNAL CLASS
class CarouselPageAdapter extends PagerAdapter {

    /**
     * Order here is the page order, and the array length is the page count.
     */
    private int[] imageResources = {
        R.drawable.carousel_slide_1,
        R.drawable.carousel_slide_2,
        R.drawable.carousel_slide_3,
        R.drawable.carousel_slide_4
    };

    private Context context;

    CarouselPageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.BOTTOM);

        ViewGroup.LayoutParams imageViewParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(imageViewParams);

        // Padding values are raw pixels, not density-scaled.
        imageView.setPadding(0, 50, 0, 50);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(imageResources[position]);
        layout.addView(imageView, 0);

        TextView textView = new TextView(context);
        // The text view reuses the image's layout parameters, giving full width and wrapped
        // height.
        textView.setLayoutParams(imageViewParams);
        textView.setPadding(107, 0, 107, 0);
        textView.setTextSize(18);

        // On tablets the image is drawn 1.5 times larger and the text gets bigger type and top
        // padding.
        if (Util.isTablet()) {
            imageView.setScaleX(1.5f);
            imageView.setScaleY(1.5f);

            textView.setPadding(107, 100, 107, 0);
            textView.setTextSize(25);
        }

        // Indexed by the same position as the images, so this array needs at least four entries or
        // an out-of-bounds exception follows.
        String[] pageDescriptions = context.getResources().getStringArray(R.array.carousel_messages);

        textView.setText(pageDescriptions[position]);
        textView.setTextColor(context.getResources().getColor(R.color.text_color_black));
        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layout.addView(textView, 1);

        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because the page object is the view itself.
        return view == o;
    }
}
