package com.renbedex.sdk.ui.custom_views_and_fragments.capture_signature;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

/**
 * Freehand signature canvas. Touch input builds a render path and a list of PathStroke points for
 * export. A signature injected through displaySignature replaces both and blocks touch input until
 * clear().
 */
@Keep
public class CaptureSignatureView extends View {
    @Keep
    private enum DrawMode {
        POINT,
        LINE
    }

    private boolean didFinishLayout = false;

    private Paint drawPaint;
    private Path drawPath;
    private DrawMode drawMode;
    private boolean didStartCapture;

    /**
     * Sentinel larger than any expected touch coordinate, so the first touch becomes the minimum.
     * clear() must reset to the same value.
     */
    private int minX = 9999999;
    private int minY = 9999999;
    private int maxX = Integer.MIN_VALUE;
    private int maxY = Integer.MIN_VALUE;
    private int signatureWidth = 0;
    private int signatureHeight = 0;
    private PathStroke currentStroke = new PathStroke();
    private ArrayList<PathStroke> strokes = new ArrayList<>();
    private @Nullable String injectedSignature;

    private CaptureSignatureViewListener listener;
    @Keep
    interface CaptureSignatureViewListener {
        void userDidStartCapturingSignature();
        void userDidStartStroke();
        void userDidEndStroke();
    }

    public CaptureSignatureView(Context context) {
        super(context);
        initialize();
    }

    public CaptureSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CaptureSignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(21)
    public CaptureSignatureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    // private

    private void initialize() {
        // in edit mode - do not initialize
        if(isInEditMode()) return;

        drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeWidth(4);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setColor(0xFF000000);
        // Rounds the joints between the short line segments produced by move events.
        CornerPathEffect path = new CornerPathEffect(15);
        drawPaint.setPathEffect(path);

        drawPath = new Path();
        drawMode = DrawMode.POINT;
        didStartCapture = false;
    }

    public void setListener(CaptureSignatureViewListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false and leaves the current drawing untouched when the raw string yields an empty
     * path.
     */
    @Keep
    public boolean displaySignature(String rawSignature) {
        final Path signaturePath = CaptureSignatureView.pathForRawFormat(rawSignature, true);
        if(signaturePath.isEmpty()) {
            // invalid raw signature - exit
            return false;
        }

        // clear & store signature
        clear();
        injectedSignature = rawSignature;

        // set path to signature path
        if(didFinishLayout) {
            // Before the first layout, width and height are still 0 and the target rectangle would
            // be empty. Scaling is therefore deferred by 150 ms.
            drawPath = resizeSignaturePathToFit(signaturePath);
            invalidate();
        } else {
            Util.runAfterDelay(150, new Runnable() {
                @Override
                public void run() {
                    drawPath = resizeSignaturePathToFit(signaturePath);
                    invalidate();
                }
            });
        }
        return true;
    }

    /**
     * Method that might be called to check if there is a signature displayed on this view or not.
     * @return A boolean specifying if there is a signature visualized on this view or not.
     */
    public boolean hasSignature() {
        // A displayed raw string counts as a signature even before its deferred path has been set.
        return !drawPath.isEmpty() || injectedSignature != null;
    }

    /**
     * Method that might be called to get the current signature represented in raw format.
     * @return A string value representing the raw format of the current signature that is present on this view.
     */
    public String getSignature() {
        if(injectedSignature != null)
            return injectedSignature;
        if(strokes.size()==0)
            return "!0_0";

        // Shifts copies of the stored points so coordinates are relative to the top-left of the
        // drawn bounds.
        ArrayList<PathStroke> normalizedStrokes = new ArrayList<>();
        for (PathStroke stroke: strokes) {
            PathStroke normalizedStroke = new PathStroke();
            for (Point point: stroke.points) normalizedStroke.points.add(new Point(point.x, point.y));
            normalizedStroke.notmalizeWithMinXandMinY(minX, minY);
            normalizedStrokes.add(normalizedStroke);
        }

        // The header is "2_0_0_width_height", followed by each stroke. For example, a 120×40
        // signature with points (0,0) and (120,40) gives "2_0_0_120_40!0_0_120_40'".
        String signature = "2_0_0_" + signatureWidth + "_" + signatureHeight;
        for (PathStroke stroke: normalizedStrokes) {
            signature += stroke.getRawFormat();
        }

        return signature;
    }

    /**
     * Method that might be called to clear off any signature or points of this view.
     */
    @Keep
    public void clear() {
        // set void path as the active path
        drawPath = new Path();

        // stop any ongoing capture session
        drawMode = DrawMode.POINT;
        didStartCapture = false;

        // refresh parameters
        minX = 9999999;
        minY = 9999999;
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
        signatureWidth = 0;
        signatureHeight = 0;
        strokes = new ArrayList<>();
        currentStroke = new PathStroke();
        injectedSignature = null;

        // forcing view refresh
        invalidate();
    }

    /**
     * After splitting on "!", element 0 is the header, which must have exactly five "_" fields.
     * Every later element is one stroke. Any other header yields an empty path, which
     * displaySignature treats as invalid. For "!0_0" the header is empty, so the path is empty.
     */
    public static Path pathForRawFormat(String rawSignature, boolean useQuadMovement) {
        // create render path
        Path renderPath = new Path();

        // split signature in strokes
        String[] arr = rawSignature.split("!");
        if(arr.length==0)
            return renderPath;

        // check version of signature
        if(arr[0].split("_").length!=5)
            return renderPath;

        // iterate strokes
        for(int i=1;i<arr.length;i++) {
            // get current stroke
            String rawStroke = arr[i];

            // initialize path stroke
            PathStroke currentStroke = new PathStroke(rawStroke);

            // update render path
            renderPath.addPath(useQuadMovement ? currentStroke.getQuadPath() : currentStroke.getLinePath());
        }
        return renderPath;
    }

    // private

    private Path resizeSignaturePathToFit(Path path) {
        // Fits the path into the central 80% of the view, keeping its aspect ratio. A 500×200 view
        // gives the target rectangle (50,20)-(450,180).
        float leftX = getWidth()*0.10f;
        float topY = getHeight()*0.10f;
        float rightX = getWidth()*0.90f;
        float bottomY = getHeight()*0.90f;

        RectF source = new RectF();
        RectF target = new RectF(leftX, topY, rightX, bottomY);
        path.computeBounds(source, true);

        Matrix matrix = new Matrix();
        matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);

        path.transform(matrix);
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(drawPath, drawPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // in edit mode - do not initialize
        if(isInEditMode()) return;

        // flag as finish layout
        didFinishLayout = true;
    }

    /**
     * Returns true for ACTION_DOWN so the framework delivers the rest of the gesture. MOVE events
     * are consumed too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // already another signature is injected
        if(injectedSignature != null)
            return super.onTouchEvent(event);

        // track touch position and signature bounds
        int touchX = (int)event.getX();
        int touchY = (int)event.getY();
        boolean shouldConsume = false;
        // Bounds are updated for every event before the action is handled. Width spans the
        // running minimum and maximum: touches at x=50, 20, 80 give minX 20 and width 60.
        minX = Math.min(minX, touchX);
        minY = Math.min(minY, touchY);
        maxX = Math.max(maxX, touchX);
        maxY = Math.max(maxY, touchY);
        signatureWidth = maxX-minX;
        signatureHeight = maxY-minY;

        // begin
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawPath.moveTo(touchX, touchY);
                drawMode = DrawMode.POINT;

                if(listener != null) {
                    // Start-of-capture fires only on the first stroke since construction or the
                    // last clear().
                    if(!didStartCapture) listener.userDidStartCapturingSignature();
                    listener.userDidStartStroke();
                }
                didStartCapture = true;

                currentStroke = new PathStroke();
                currentStroke.points.add(new Point(touchX, touchY));

                shouldConsume = true;
                break;
            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(touchX, touchY);
                currentStroke.points.add(new Point(touchX, touchY));

                drawMode = DrawMode.LINE;
                shouldConsume = true;
                break;
            case MotionEvent.ACTION_UP:
                // A tap without movement adds a point offset by one pixel. The stroke then draws a
                // visible dot and exports at least two points.
                if(drawMode == DrawMode.POINT) {
                    drawPath.lineTo(touchX+1, touchY+1);
                    currentStroke.points.add(new Point(touchX+1, touchY+1));

                    shouldConsume = true;
                }

                // Strokes are recorded only on ACTION_UP. A gesture ending otherwise stays in
                // drawPath but is left out of the export.
                strokes.add(currentStroke);
                drawMode = DrawMode.POINT;
                if(listener != null) listener.userDidEndStroke();
                break;
            default:
                break;
        }

        //redraw
        invalidate();
        return shouldConsume;
    }
}
