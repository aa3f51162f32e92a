/*
 * Draws a square, circular progress indicator: a background ring with a foreground arc or pie
 * wedge on top, plus an optional filled square stop sign in the centre. Styling comes from XML
 * attributes or from setters. Any change that affects geometry recomputes the shared rectangles
 * used by onDraw, either directly or through requestLayout and the next onMeasure. The foreground
 * paint switches between a stroked ring and a filled wedge depending on whether the stop button is
 * enabled, and the bounds are sized to match.
 */
package com.renbedex.app.user_interface.custom_views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renbedex.app.R;
import com.renbedex.sdk.utility.Util;

/**
 * This is simple circle progress bar, default progress range is [0, 100], two sub-circle for displaying progress.
 */
public class CircleProgressBar extends View {
    /**
     * How the background ring sits against the foreground ring: inside it, centred on it, outside
     * it, or not drawn at all (NONE also gives zero-sized bounds for every part).
     */
    public enum BackgroundStyle {
        OUT_LINE,
        CENTER_LINE,
        IN_LINE,
        NONE
    }

    /**
     * Length of setProgressWithAnimation in milliseconds.
     */
    private final long ANIMATION_DURATION          = 250L;

    private float      frontThickness     = 4;
    private float      backThickness      = 1;
    private float      progress           = 0;
    private float      min                = 0f;
    private float      max                = 100f;
    /**
     * Canvas angles start at three o'clock and grow clockwise, so -90 starts the arc at twelve
     * o'clock.
     */
    private int        startAngle         = -90;
    private int        progressForeGroundColor = Color.DKGRAY;
    private int        progressBackgroundColor = Color.LTGRAY;
    private BackgroundStyle backCircleStyle = BackgroundStyle.CENTER_LINE;
    private boolean    stopButtonEnabled  = false;

    /**
     * These rectangles are allocated once in initialize and reused. refreshComponentBounds
     * overwrites them in place, so onDraw allocates nothing.
     */
    private RectF          backRectF;
    private RectF          frontRectF;
    private RectF          stopSignRect;
    private Paint          foregroundPaint;
    private Paint          backgroundPaint;
    private Paint          stopSignPaint;



    public CircleProgressBar(Context context) {
        super(context);
        initialize(context, null, null, null);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, null, null);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr, null);
    }

    @TargetApi(21)
    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Every constructor funnels here. The style arguments are boxed so that null means "not given"
     * and can be replaced with 0 before the theme lookup.
     */
    private void initialize(Context context, @Nullable AttributeSet attrs, Integer defStyleAttr, Integer defStyleRes) {
        frontRectF    = new RectF();
        backRectF  = new RectF();
        stopSignRect = new RectF();

        if(attrs != null) {
            defStyleAttr = defStyleAttr == null ? 0 : defStyleAttr;
            defStyleRes = defStyleRes == null ? 0 : defStyleRes;


            // read xml attributes (indices into R.styleable.CircleProgressBar)
            TypedArray attributes = context.getTheme().obtainStyledAttributes(  attrs,
                    R.styleable.CircleProgressBar,
                    defStyleAttr,
                    defStyleRes  );
            // Attributes are read by fixed index, so reordering the styleable declaration would
            // silently shift these values. Absent attributes keep the field defaults above.
            try{
                frontThickness = attributes.getDimension(1, frontThickness);
                backThickness  = attributes.getDimension(0, backThickness);
                progress       = attributes.getFloat(4, progress);
                progressForeGroundColor = attributes.getColor(7, progressForeGroundColor);
                progressBackgroundColor = attributes.getColor(6, progressBackgroundColor);
                min            = attributes.getFloat(3, min);
                max            = attributes.getFloat(2, max);
                // A missing style attribute reads as 2, which is CENTER_LINE. Values 1 and 3 give
                // IN_LINE and OUT_LINE, and any other value turns the background off (NONE).
                switch(attributes.getInt(5, 2)) {
                    case 1 :
                        backCircleStyle = BackgroundStyle.IN_LINE;
                        break;
                    case 2 :
                        backCircleStyle = BackgroundStyle.CENTER_LINE;
                        break;
                    case 3 :
                        backCircleStyle = BackgroundStyle.OUT_LINE;
                        break;
                    default :
                        backCircleStyle = BackgroundStyle.NONE;
                        break;
                }
                stopButtonEnabled = attributes.getInt(8, 0) != 0;

            } finally{
                // The TypedArray must be recycled even if a read throws, hence the finally block.
                attributes.recycle();
            }
        }


        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(progressForeGroundColor);
        // With a stop button, the foreground is a ring stroked at frontThickness. Without one, it
        // is a filled pie wedge (see drawProgressForeGround).
        if(this.stopButtonEnabled) {
            foregroundPaint.setStyle(Paint.Style.STROKE);
            foregroundPaint.setStrokeWidth(frontThickness);
        } else {
            foregroundPaint.setStyle(Paint.Style.FILL);
            foregroundPaint.setStrokeWidth(1);
        }


        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(progressBackgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backThickness);

        // The stop sign always shares the foreground colour; setProgressForeGroundColor updates
        // both paints together.
        stopSignPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stopSignPaint.setColor(progressForeGroundColor);
        stopSignPaint.setStyle(Paint.Style.FILL);
        stopSignPaint.setStrokeWidth(1);

        invalidate();
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Order matters: the background first, the progress arc over it, and the stop sign last so
        // it stays visible on top.
        drawProgressBackground(canvas);
        drawProgressForeGround(canvas);
        if(this.isStopButtonEnabled())
             drawStopButton(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is forced square at the smaller of the two offered sizes, and the bounds are
        // rebuilt for that size on every measure pass.
        int newHeight = getDefaultSize((getSuggestedMinimumHeight()), heightMeasureSpec);
        int newWidth  = getDefaultSize((getSuggestedMinimumWidth()),  widthMeasureSpec);
        int size = Math.min(newWidth, newHeight);
        setMeasuredDimension(size, size);

        refreshComponentBounds(size);
    }

    /**
     * Only the paint is updated here. The rings' rectangles change on the next onMeasure, which
     * the requestLayout call triggers.
     */
    public void setFrontThickness(float frontThickness) {
        this.frontThickness = frontThickness;
        // update
        foregroundPaint.setStrokeWidth(frontThickness);
        invalidate();
        requestLayout();
    }

    public void setBackThickness(float backThickness) {
        this.backThickness = backThickness;
        // update
        backgroundPaint.setStrokeWidth(this.backThickness);
        invalidate();
        requestLayout();
    }

    public void setBackCircleStyle(BackgroundStyle backCircleStyle) {
        this.backCircleStyle = backCircleStyle;

        // update rectf
        int size = Math.min(this.getMeasuredWidth(), this.getMeasuredHeight());
        this.refreshComponentBounds(size);

        invalidate();
        requestLayout();
    }

    public void setProgress(float progress) {
        // Clamped to [min, max]. For example, with the default range, 130 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public void setProgressWithAnimation(final float progress, @Nullable final Runnable completion) {
        // The target is clamped up front so the animator never runs outside the range.
        final float progressConverted = Math.max(this.min, Math.min(this.max, progress));

        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                setProgress( progressConverted ); // verify value range
                if( completion != null)
                    completion.run();
            }
        };


        // ObjectAnimator drives the "progress" property through setProgress/getProgress. With a
        // single value it starts from the current getProgress result, so each animation frame also
        // redraws.
        ObjectAnimator animator = ObjectAnimator.ofFloat( this, "progress", progressConverted );
        animator.setDuration( this.ANIMATION_DURATION );
        animator.setInterpolator( new DecelerateInterpolator() );
        animator.addListener( new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reapplies the exact target after the last frame before running the caller's
                // completion, if any.
                endAction.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        } );
        animator.start();
    }

    /**
     * Changing min or max leaves the current progress as it is; only later setProgress calls clamp
     * to the new range.
     */
    public void setMin(float min) {
        this.min = min;
        invalidate();
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgressForeGroundColor(int progressForeGroundColor) {
        this.progressForeGroundColor = progressForeGroundColor;
        foregroundPaint.setColor(progressForeGroundColor);
        stopSignPaint.setColor(progressForeGroundColor);

        invalidate();
        requestLayout();
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
        backgroundPaint.setColor(progressBackgroundColor);

        invalidate();
        requestLayout();
    }

    /**
     * Mirrors the paint setup in initialize. The bounds are rebuilt here because the foreground
     * width used for layout depends on this flag, and there is no requestLayout call.
     */
    public void setStopButtonEnabled(boolean stopButtonEnabled) {
        this.stopButtonEnabled = stopButtonEnabled;
        if(this.stopButtonEnabled) {
            foregroundPaint.setStyle(Paint.Style.STROKE);
            foregroundPaint.setStrokeWidth(frontThickness);

        } else {
            foregroundPaint.setStyle(Paint.Style.FILL);
            foregroundPaint.setStrokeWidth(1);
        }

        // update rectf
        int size = Math.min(this.getMeasuredWidth(), this.getMeasuredHeight());
        this.refreshComponentBounds(size);

        invalidate();
    }




    public float getFrontThickness() {
        return this.frontThickness;
    }

    public float getBackThickness() {
        return this.backThickness;
    }

    public BackgroundStyle getBackCircleStyle() {
        return this.backCircleStyle;
    }

    public float getProgress() {
        return this.progress;
    }

    public float getMin() {
        return this.min;
    }

    public float getMax() {
        return max;
    }

    public int getProgressForeGroundColor() {
        return this.progressForeGroundColor;
    }

    public int getProgressBackgroundColor() {
        return this.progressBackgroundColor;
    }

    public boolean isStopButtonEnabled() {
        return this.stopButtonEnabled;
    }



    private void drawProgressBackground(Canvas canvas) {
        canvas.drawOval(backRectF, backgroundPaint);
    }

    private void drawProgressForeGround(Canvas canvas) {
        // The sweep is the fraction of max, not of max minus min. For example, progress 25 with
        // max 100 gives 90 degrees, from twelve o'clock to three o'clock. A max of 0 or less draws
        // nothing instead of dividing by zero.
        float sweepAngle = this.max <= 0 ? 0 : 360f * this.progress / this.max;
        // Without the stop button, the arc is closed through the centre into a filled wedge.
        boolean useCenter = !this.stopButtonEnabled;
        canvas.drawArc(frontRectF, startAngle, sweepAngle, useCenter, foregroundPaint);
    }

    private void drawStopButton(Canvas canvas) {
        canvas.drawRect(this.stopSignRect, this.stopSignPaint );
    }

    /**
     * Recomputes the bounds of both sub-circles and the stop sign.
     *
     * @param size size of current view
     */
    private void refreshComponentBounds(int size) {
        // In wedge mode the foreground is filled, so only a 1-pixel inset is reserved for it.
        float frontWidth = stopButtonEnabled ? frontThickness : 1 ;
        int contentSize = size;

        switch (backCircleStyle) {
            case NONE :
                backRectF.set( 0, 0, 0, 0 );
                frontRectF.set( 0, 0, 0, 0 );

                stopSignRect.set( 0, 0, 0, 0 );
                contentSize = 0;
                break;
            case IN_LINE:
                // update front sub-circle size
                frontRectF.set( frontWidth / 2, frontWidth / 2, size - frontWidth / 2, size - frontWidth / 2 );

                // update background sub-circle size
                backRectF.set( frontWidth + backThickness / 2, frontWidth + backThickness / 2, size - frontWidth - backThickness / 2, size - frontWidth - backThickness / 2 );

                // Space left inside both rings, 90 in the example above. It bounds the stop sign.
                contentSize = size - (int)( 2 * (frontWidth + backThickness) );
                break;
            case OUT_LINE:
                // update background sub-circle size
                backRectF.set( backThickness / 2, backThickness / 2, size - backThickness / 2, size - backThickness / 2 );

                // update front sub-circle size
                frontRectF.set( backThickness + frontWidth / 2, backThickness + frontWidth / 2, size - backThickness - frontWidth / 2, size - backThickness - frontWidth / 2 );
                contentSize = size - (int) (( frontWidth + backThickness ) * 2);
                break;
            case CENTER_LINE:
                // Both rings share one centre line, inset by half the thicker stroke so neither is
                // clipped. With widths 4 and 1 on size 100, both span 2..98 and contentSize is 92.
                float maxThickness = Math.max( frontWidth, backThickness );

                backRectF.set( maxThickness / 2, maxThickness / 2, size - maxThickness / 2, size - maxThickness / 2 );

                frontRectF.set( maxThickness / 2, maxThickness / 2, size - maxThickness / 2, size - maxThickness / 2 );
                contentSize = size - (int) ( 2 * maxThickness);
                break;
        }


        // The cap is 25dp converted to pixels at runtime, but a raw 25 in the layout editor, where
        // the conversion is skipped.
        float maxSignLenght = !this.isInEditMode() ? Util.convertDpToPixel(25) : 25;
        // The sign is 1/2.5 of the free interior, capped. For example, contentSize 90 gives 36;
        // with NONE, contentSize 0 gives an empty sign.
        int signLenght = (int) Math.min(contentSize / 2.5, maxSignLenght);
        // The sign is centred using integer halves: size 100 and length 36 give the square 32..68.
        this.stopSignRect.set(size/2 - signLenght/2, size/2 - signLenght/2, size/2 + signLenght/2, size/2 + signLenght/2);
    }
}
