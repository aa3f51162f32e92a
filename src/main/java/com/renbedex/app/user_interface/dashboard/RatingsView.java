/*
 * Shows a five-star rating prompt with a title, an instruction and a reject button, and reports
 * the user's choice to a weakly held listener. Tapping a star first pulses the star row and fills
 * the stars up to the tapped one at the peak of the pulse. It reports the star count only after
 * the row has scaled back. Tapping the reject button reports at once. The reject button's label is
 * taken from RatingManager once, during setup.
 */
package com.renbedex.app.user_interface.dashboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.app.utility.RatingManager;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

/**
 * Stars are TextViews drawn in an icon font, and their filled or empty state is set entirely
 * through their text.
 */
public class RatingsView extends FrameLayout implements View.OnClickListener {

    public interface RatingsView_Listener{
        /**
         * stars is the count fixed by the tapped view in onClick, from 1 to 5.
         */
        void ratingsView_DidSelectStar(RatingsView ratingsView, int stars);
        void ratingsView_DidTapRejectButton(RatingsView ratingsView);
    }

    private final long ANIMATION_DURATION = 300; // animation duration, in milliseconds

    /**
     * Weak so this view does not keep the listener alive; null until setListener runs, and
     * callbacks are skipped while it or its target is null.
     */
    private WeakReference<RatingsView_Listener> listener;

    private Button rejectButton;

    private TextView titleTexView;
    private TextView descriptionTextView;

    private TextView star1;
    private TextView star2;
    private TextView star3;
    private TextView star4;
    private TextView star5;

    private LinearLayout starRow;

    public RatingsView(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public RatingsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public RatingsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatingsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public void setListener(RatingsView_Listener newListener){
        listener = new WeakReference<>(newListener);
    }

    private void initialize(Context context){
        // In the layout editor nothing is inflated or wired, and every field stays null.
        if (this.isInEditMode()){
            return;
        }

        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context){
        // Inflating with this as root attaches view_rating's children to this FrameLayout, so the
        // lookups below search inside it.
        View view = inflate(context, R.layout.view_rating, this);

        rejectButton = (Button)view.findViewById(R.id.rateViewRejectButton);

        titleTexView = (TextView)view.findViewById(R.id.ratingView_title);
        descriptionTextView = (TextView)view.findViewById(R.id.ratingView_instruction);

        star1 = (TextView)view.findViewById(R.id.rateView_star1);
        star2 = (TextView)view.findViewById(R.id.rateView_star2);
        star3 = (TextView)view.findViewById(R.id.rateView_star3);
        star4 = (TextView)view.findViewById(R.id.rateView_star4);
        star5 = (TextView)view.findViewById(R.id.rateView_star5);

        starRow = (LinearLayout)view.findViewById(R.id.rateView_starRow);
    }

    private void setupListeners(){
        rejectButton.setOnClickListener(this);

        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);

    }

    private void setupUI(){
        Typeface roboto = Util.getFontFromResources(R.raw.roboto_regular);
        if (roboto != null){
            descriptionTextView.setTypeface(roboto);
            rejectButton.setTypeface(roboto);
        }

        Typeface robotoBold = Util.getFontFromResources(R.raw.roboto_bold);
        if (robotoBold != null){
            titleTexView.setTypeface(robotoBold);
        }

        // The star glyphs rely on this font; if it fails to load, the stars keep the typeface
        // given by the layout.
        Typeface iosTypeface = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iosTypeface != null){
            star1.setTypeface(iosTypeface);
            star2.setTypeface(iosTypeface);
            star3.setTypeface(iosTypeface);
            star4.setTypeface(iosTypeface);
            star5.setTypeface(iosTypeface);
        }

        // The label is resolved once, from RatingManager's reject button type for this context; a
        // later change of that type shows only in a newly built view.
        rejectButton.setText(RatingManager.sharedInstance().getRejectButtonType(getContext()).toString(getContext()));
    }

    /**
     * Reports immediately, with no animation and no change to the stars.
     */
    private void rejectButtonAction(){
        if (listener != null && listener.get() != null){
            listener.get().ratingsView_DidTapRejectButton(RatingsView.this);
        }
    }

    /**
     * starCount is final so the completion Runnable can capture it. The listener is looked up only
     * when the animation ends, so the listener present 300 ms after the tap is the one called.
     */
    private void starAction(final int starCount){
        fillStarsWithAnimation(starCount, new Runnable() {
            public void run() {
                if (listener != null && listener.get() != null){
                    listener.get().ratingsView_DidSelectStar(RatingsView.this, starCount);
                }
            }
        });
    }

    /**
     * The two text values written into the star views; how they look depends on the icon typeface
     * applied in setupUI.
     */
    private enum StarType{
        EMPTY,
        FILLED;

        @Override
        public String toString() {
            switch (this){
                case EMPTY:
                    return "9";

                case FILLED:
                    return "f";

                // Never reached with the two constants, but it gives the method a return on every
                // path, as the compiler requires.
                default:
                    return "";
            }
        }
    }

    private void fillStarsWithAnimation(final int startNumber, @Nullable final Runnable completion){
        // Two chained view-property animations of ANIMATION_DURATION / 2 = 150 ms each: the row
        // grows to 110%, and once that ends it shrinks back to 100%, 300 ms in all.
        starRow.animate()
                .setDuration(ANIMATION_DURATION / 2)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {

                        // The stars change while the row is at its largest, between the two halves
                        // of the pulse.
                        fillStars(startNumber);

                        // Completion runs only after the shrink ends, so the listener hears of the
                        // choice after the whole pulse.
                        starRow.animate().setDuration(ANIMATION_DURATION / 2).scaleX(1.0f).scaleY(1.0f).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        });
                    }
                });
    }

    private void fillStars(int starCount){
        // Array order sets star position: index 0 is the first star.
        TextView[] stars = new TextView[]{star1, star2, star3, star4, star5};

        for (int i = 0; i < stars.length; i++) {
            // Index i is filled when i < starCount; for example, 3 fills indexes 0 to 2 and
            // empties 3 and 4. A count of 0 or less empties all five, and 5 or more fills them
            // all.
            if (i <= (starCount - 1)){
                stars[i].setText(StarType.FILLED.toString());
            }else {
                stars[i].setText(StarType.EMPTY.toString());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Star ids map to counts 1 to 5, and the reject button skips the star animation; any other
        // id does nothing.
        switch (view.getId()){
            case R.id.rateViewRejectButton:
                rejectButtonAction();
                break;
            case R.id.rateView_star1:
                starAction(1);
                break;
            case R.id.rateView_star2:
                starAction(2);
                break;
            case R.id.rateView_star3:
                starAction(3);
                break;
            case R.id.rateView_star4:
                starAction(4);
                break;
            case R.id.rateView_star5:
                starAction(5);
                break;
        }
    }
}
