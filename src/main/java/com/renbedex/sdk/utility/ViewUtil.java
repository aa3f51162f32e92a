package com.renbedex.sdk.utility;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.View;

import com.renbedex.sdk.app_view_model.EvidenceViewModel;
import com.renbedex.sdk.ui.models.Document;
import com.renbedex.sdk.ui.models.Transaction;

import java.io.File;
import java.io.FileOutputStream;

@Keep
public class ViewUtil {

    public static final int CAPTURED_IMAGE_LENGTH = 540;

    /**
     * Scales so the longer side equals maxLength while keeping the aspect ratio, and enlarges
     * small images too. E.g. 2000x1000 with 500 gives ratio 2 and 500x250; 1000x2000 gives
     * 250x500. A square takes the else branch.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int maxLength) {
        int width = maxLength;
        int height = maxLength;

        float bitmapRatio = (float)bm.getWidth() / (float) bm.getHeight();
        if (bitmapRatio > 1) {
            width = maxLength;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxLength;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    @Nullable
    public static Bitmap getScreenshot(Context context, @Nullable Integer maxDim) {
        // Only an Activity has a window to capture; any other context yields null.
        if (context instanceof Activity) {
            View view = ((Activity) context).getWindow().getDecorView().getRootView();
            if (view == null) {
                return null;
            }

            //Enable the drawing cache of the root view
            view.setDrawingCacheEnabled(true);
            //Get the drawn rendering
            if (view.getDrawingCache() == null) {
                view.setDrawingCacheEnabled(false);
                return null;
            }
            // The copy is taken before the cache is disabled, because disabling it releases the
            // cached bitmap.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            if (maxDim == null) {
                return bitmap;
            }

            // A zero limit and an empty capture both yield null instead of a zero-sized bitmap.
            if (maxDim == 0) {
                return null;
            }

            if (bitmap.getWidth() == 0) {
                return null;

            } else if (bitmap.getWidth() <= maxDim) {
                return bitmap;
            }

            // Only images wider than maxDim reach this point. The scale makes the shorter side
            // equal maxDim: e.g. 1080x1920 with 540 gives ratio 0.5 and 540x960.
            float maxOriginalDim = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float ratio = maxDim / maxOriginalDim;
            int width = (int) (bitmap.getWidth() * ratio);
            int height = (int) (bitmap.getHeight() * ratio);

            return Bitmap.createScaledBitmap(bitmap, width, height, false);
        }

        return null;
    }

    /**
     * Save a bitmap image at a path
     *
     * @param bitmap   image to save
     * @param filePath path to save the image to
     * @return success of image saving
     */
    public static boolean saveBitmapAtPath(Bitmap bitmap, String filePath) {
        // Returns false for a null bitmap or path, and for any Throwable while writing. One
        // example is a missing parent directory, which createNewFile does not create. Output is
        // always JPEG at quality 70, whatever the file name says.
        if (bitmap != null && filePath != null) {
            try {
                File imageFile = new File(filePath);

                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }

                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                try {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream)) {
                        return false;
                    }
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * This function is responsible for saving current device screenshot for a particular evidence type and the review sub-type for a given transaction for local device recording.
     *
     * @param context The context of the current application
     * @param type The evidence corresponding to the screenshot
     * @param transaction The transaction for which the screenshot is to be saved
     * @param document The document for which the screenshot is to be saved
     * @param maxDimensionOfScreenshot Optimal dimension for the screenshot
     * @return This function returns true if the device screenshot has been successfully saved and false in case of any error
     */
    public static boolean saveScreenshotForRecorder(Context context, EvidenceViewModel.EvidenceType type, Transaction transaction, Document document, @Nullable Integer maxDimensionOfScreenshot) {
        // document must be non-null. When a current role exists, so must the settings and
        // ceremony. Without a role, roleId and signerId stay null.
        if (transaction == null) {
            return false;
        }

        String roleId = null;
        String signerId = null;
        if (transaction.getCurrentRole() != null) {
            roleId = transaction.getCurrentRole().getId();
            signerId = transaction.getCurrentRole().getSignerIdIfOtherThanCurrentUser(transaction.getSettings().getCeremony().isInPerson());
        }
        String pathForSavingScreenshot = EvidenceViewModel.getInstance().getPathForSavingScreenshot(type, transaction.getId(), document.getId(), maxDimensionOfScreenshot, roleId, transaction, signerId);
        if (pathForSavingScreenshot == null) {
            return false;
        }

        // The capture always uses CAPTURED_IMAGE_LENGTH (540); maxDimensionOfScreenshot only takes
        // part in choosing the path.
        Bitmap screenShot = ViewUtil.getScreenshot(context, CAPTURED_IMAGE_LENGTH);
        return ViewUtil.saveBitmapAtPath(screenShot, pathForSavingScreenshot);
    }

    /**
     * Moves the view with shake animation
     * @param view - view to animate
     * @param delta - delta value to shake the view to right and left
     * @param animationDuration - total duration of the shake animation
     * @param runnable - code block to run at the end of animation
     */
    public static void shakeView(final View view, final float delta, final long animationDuration, @Nullable final Runnable runnable) {
        // A zero duration returns at once, and the runnable never runs.
        if (animationDuration == 0) {
            return;
        }

        // The shake has five legs of equal length: +delta, -delta, +delta, -delta, then back to 0.
        // E.g. 500 ms gives 100 ms per leg; under 5 ms each leg gets 0. Offsets are absolute
        // translationX values, not steps.
        final long duration = animationDuration / 5;

        moveView(view, delta, duration, new Runnable() {
            @Override
            public void run() {
                moveView(view, -delta, duration, new Runnable() {
                    @Override
                    public void run() {
                        moveView(view, delta, duration, new Runnable() {
                            @Override
                            public void run() {
                                moveView(view, -delta, duration, new Runnable() {
                                    @Override
                                    public void run() {
                                        moveView(view, 0, duration, new Runnable() {
                                            @Override
                                            public void run() {
                                                if (runnable != null) {
                                                    runnable.run();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }

        });
    }

    /**
     * Animatedly move view to a particular translation position (offset) and execute a runnable after
     * the animation has been completed.
     *
     * @param view - view to move.
     * @param offset - view translation in Pixel.
     * @param duration - duration of the animation.
     * @param task - code to run after the animation has been completed.
     */
    private static void moveView(final View view, float offset, long duration, @Nullable final Runnable task) {
        // withEndAction fires only when the animation ends normally. If another animate() call
        // cancels it, the rest of the shake chain and the task never run.
        view.animate().setDuration(duration).translationX(offset).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (task != null) {
                    task.run();
                }
            }
        });
    }

    /**
     * The view must already be laid out: a zero width or height makes createBitmap throw
     * IllegalArgumentException. The bitmap is ARGB_8888, using 4 bytes per pixel.
     */
    public static Bitmap getSnapshotFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Used to get converted view location in another view coordinate system.
     *
     * @param view - original view to retrieve locationOnScreen of.
     * @param anotherView - another view to get the converted point in its coordinate system.
     * @return - the converted point in the another view coordinate system.
     */
    public static int[] convertLocationOfViewToAnotherView(View view, View anotherView) {
        // Both locations are taken in screen coordinates, so the difference holds even when the
        // views share no parent.
        int[] viewPositionOnScreen = new int[2];
        int[] anotherViewPositionOnScreen = new int[2];
        int[] viewPositionInAnotherView = new int[2];

        view.getLocationOnScreen(viewPositionOnScreen); // convert view location to location on screen coordinates
        anotherView.getLocationOnScreen(anotherViewPositionOnScreen); // get another view location in location on screen coordinates

        viewPositionInAnotherView[0] = viewPositionOnScreen[0] - anotherViewPositionOnScreen[0]; // convert screen location to another view location
        viewPositionInAnotherView[1] = viewPositionOnScreen[1] - anotherViewPositionOnScreen[1]; // convert screen location to another view location

        return viewPositionInAnotherView;
    }

    /**
     * Converts location on screen to location in view.
     *
     * @param xLocationOnScreen - the x position of the point on screen.
     * @param yLocationOnScreen - the y position of the point on screen.
     * @param targetView - the target view to get the converted point in its coordinate system.
     * @return - the converted point in the target view coordinate system.
     */
    public static int[] convertLocationOnScreenToLocationInView(int xLocationOnScreen, int yLocationOnScreen, View targetView) {
        int[] targetViewPositionOnScreen = new int[2];

        targetView.getLocationOnScreen(targetViewPositionOnScreen); // convert target view location to location on screen coordinates

        xLocationOnScreen = xLocationOnScreen - targetViewPositionOnScreen[0]; // convert screen location to target view location
        yLocationOnScreen = yLocationOnScreen - targetViewPositionOnScreen[1]; // convert screen location to target view location

        return new int[] {xLocationOnScreen, yLocationOnScreen};
    }

    /**
     * Set the width of a view animated in DP and execute a runnable after the animation has ended.
     *
     * @param view - the view to set its width.
     * @param widthDp - the target width of the view in DP.
     * @param animated - decides to use animation to change the view's width or not.
     * @param animationDuration - the animation duration in msec.
     * @param task - the block to execute on the UI thread after the animation has ended.
     */
    public static void setViewWidthAnimated(final View view, final float widthDp, boolean animated, long animationDuration, @Nullable final Runnable task) {
        // Widths are compared in pixels after truncating the dp conversion. With no layout params,
        // or when the view is already at the target width, the task runs at once with no
        // animation.
        if (view.getLayoutParams() != null && (view.getLayoutParams().width != (int) Util.convertDpToPixel(widthDp))) {
            final Runnable callback = new Runnable() {
                @Override
                public void run() {
                    // Setting the exact target here keeps the final width right even if the
                    // animation is canceled before its last frame.
                    view.getLayoutParams().width = (int) Util.convertDpToPixel(widthDp);
                    view.requestLayout();

                    if (task != null) {
                        task.run();
                    }
                }
            };

            if (animated) {
                // Animates from the current layout width; each frame writes the width back and
                // requests a new layout pass.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getLayoutParams().width, (int) Util.convertDpToPixel(widthDp));
                valueAnimator.setDuration(animationDuration);

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        view.getLayoutParams().width = (Integer) animator.getAnimatedValue();
                        view.requestLayout();
                    }

                });

                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        callback.run();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        callback.run();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                valueAnimator.start();
            } else {
                callback.run();
            }
        } else {
            if (task != null) {
                task.run();
            }
        }
    }
}
