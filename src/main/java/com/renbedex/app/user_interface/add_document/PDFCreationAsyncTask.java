/*
 * Builds a one-page PDF on a background thread from either a given Bitmap or an image file named
 * by a URI, then reports to a listener on the main thread. When no bitmap was given,
 * doInBackground decodes the file and reads its EXIF orientation. It then picks a target size,
 * scales and rotates through getResizedBitmap, and has pdfFromBitmap write the file and record
 * pdfPath. Any Throwable is returned rather than thrown, and onPostExecute sends it to
 * onCreationTaskError; otherwise, unless the task was cancelled, it sends a file URI built from
 * pdfPath. The preferred size setters must be called before execute, since doInBackground reads
 * those fields.
 */
package com.renbedex.app.user_interface.add_document;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import com.renbedex.sdk.backend.files.ResourceManager;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.util.Matrix;
import com.tom_roush.pdfbox.util.awt.AffineTransform;

import java.io.File;
import java.io.IOException;

public class PDFCreationAsyncTask extends AsyncTask<Void, Void, Throwable> {

    /**
     * Set only by onCancelled and checked before a success is reported.
     */
    private boolean cancelled = false;
    private Uri uri;
    /**
     * When a bitmap is given to the constructor, no EXIF rotation is applied; doInBackground
     * replaces this field with the resized copy.
     */
    private Bitmap bitmap;
    OnPDFCreationAsyncTaskCompleteListener listener;
    private Context context;

    /**
     * Used only when both preferredWidth and preferredHeight are non-null; if either is null, both
     * are ignored.
     */
    private @Nullable
    Float preferredWidth;
    private @Nullable Float preferredHeight;

    /**
     * Assigned only after the PDF has been saved, and read by onPostExecute on success.
     */
    String pdfPath;

    public PDFCreationAsyncTask(Context context, Bitmap bitmap, OnPDFCreationAsyncTaskCompleteListener listener)  {
        super();
        this.bitmap = bitmap;
        this.listener = listener;
        this.context=context;
    }

    public PDFCreationAsyncTask(Context context, Uri uri, OnPDFCreationAsyncTaskCompleteListener listener) {
        super();
        this.listener = listener;
        this.context = context;
        this.uri = uri;
    }

    public void setPreferredWidth(@Nullable Float width) {
        preferredWidth = width;
    }

    public void setPreferredHeight(@Nullable Float height) {
        preferredHeight = height;
    }

    /**
     * Takes the first column of the first row for the given URI and keeps the text after its last
     * colon as an image ID, so "image:12" becomes "12". It then looks up that ID among external
     * MediaStore images and returns the row's DATA column.
     */
    public String getImagePath(Uri uri, Context context) {

        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        String imageId;
        try {
            c.moveToFirst();
            imageId = c.getString(0);
        } finally {
            c.close();
        }

        imageId = imageId.substring(imageId.lastIndexOf(":") + 1);

        c = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Images.Media._ID + " = ? ",
                new String[]{imageId},
                null
        );
        c.moveToFirst();

        String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
        c.close();

        return path;
    }

    Bitmap bitmapFromPath(String path) {

        Bitmap result = null;
        // Returns null for a missing file, and decodeFile can also yield null; a null bitmap later
        // throws in doInBackground, which is caught and returned as the task's error.
        if ((new File(path)).exists()) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            result  = BitmapFactory.decodeFile(path, options);
        }
        return result;
    }

    @Override
    protected Throwable doInBackground(Void... voids) {
        int orientation = 0;
        try {
            if (bitmap == null) {
                // The URI's path is used directly as a filesystem path for both decoding and the
                // EXIF read.
                String path = uri.getPath();
                bitmap = bitmapFromPath(path);
                ExifInterface exif = new ExifInterface(path);
                // A missing orientation tag counts as normal, which exifToDegrees turns into 0
                // degrees.
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }

            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            // Example without a preferred size: for a 3000×4000 image, scale = 4000/1024 =
            // 3.90625, so the target becomes 768×1024. Images 1024 px high or less keep their
            // size.
            if (preferredWidth != null && preferredHeight != null) {
                bitmapWidth = preferredWidth.floatValue();
                bitmapHeight = preferredHeight.floatValue();
            } else {
                final int THUMBSIZE = 1024;
                float destHeight = THUMBSIZE;
                if (bitmapHeight > destHeight) {
                    float scale = bitmap.getHeight() / destHeight;
                    if (scale != 0) {
                        bitmapWidth = bitmapWidth / scale;
                    }
                    bitmapHeight = destHeight;
                }
            }
            int exifDegree = exifToDegrees(orientation);
            Log.d("APP", "++++ Image rotation degree: " + exifDegree);
            // The cast truncates fractional sizes. The target size is given before rotation, so
            // for 90 or 270 degrees the result comes out 1024×768, and the PDF page takes those
            // rotated dimensions.
            bitmap = getResizedBitmap(bitmap,  (int) bitmapWidth, (int) bitmapHeight,exifDegree);

            pdfFromBitmap(bitmap);

        } catch (Throwable e) {
            return e;
        }

        return null;
    }

    /**
     * The page is sized to the bitmap at one pixel per PDF point. The image is JPEG-encoded at
     * quality 0.5 and drawn at its own size from the origin, so it fills the page. Every run
     * writes to the same Photo.pdf in temporary storage, replacing the previous file. On
     * IOException, it is rethrown wrapped in a RuntimeException, so doInBackground returns it as
     * the task's error.
     */
    private void pdfFromBitmap(Bitmap bitmap) {
        PDDocument document = new PDDocument();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        PDRectangle pageSize = new PDRectangle(bitmapWidth, bitmapHeight);

        PDPage page = new PDPage(pageSize);
        document.addPage(page);
        try {
            PDPageContentStream contentStream = new PDPageContentStream(document, page);

            PDImageXObject image = JPEGFactory.createFromImage(document, bitmap, 0.5f);

            double scale = 1.0;

            AffineTransform at = new AffineTransform(this.bitmap.getWidth() * scale, 0, 0, this.bitmap.getHeight() * scale, 0, 0);
            at.rotate(Math.toRadians(0));

            contentStream.drawImage(image, 0, 0);

            contentStream.transform(new Matrix(at));

            contentStream.close();

            String outputPath = ResourceManager.temporaryPath() + "/Photo" + ".pdf";
            File destinationFile = new File(outputPath);
            document.save(destinationFile);
            document.close();

            File pdfFile = new File(outputPath);
            pdfFile.length();
            ResourceManager.getMimeType(outputPath);

            pdfPath = outputPath;

        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                document.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales first, then rotates about the origin; createBitmap applies the matrix to the whole
     * source and sizes the result to the transformed bounds. Example: 3000×4000 to 768×1024 scales
     * both axes by 0.256.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight, int orientation) {
        Log.d("PDF", "Orientation: " + orientation);
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP


        matrix.postRotate(orientation);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Maps the EXIF tag at the URI's path to degrees as written: normal gives -1, the three
     * rotations give 90, 180 or 270, and anything else gives 0.
     */
    private int getExifRotation(Uri uri) {

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(uri.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return -1;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            default:
                return 0;
        }

    }

    @Override
    protected void onPostExecute(Throwable error) {
        // An error takes priority, and pdfPath is not read in that case.
        if (error != null) {
            if (listener != null) {
                listener.onCreationTaskError(error);
            }
            return;
        }
        // On success, the listener gets a file URI for the saved PDF unless the cancelled flag is
        // set.
        if (!cancelled) {
            if (listener != null) {
                listener.onCreationTaskLoadComplete(Uri.fromFile(new File(pdfPath)));
            }
        }
    }

    @Override
    protected void onCancelled() {
        cancelled = true;
    }

    /**
     * Only the three pure rotations map to degrees; normal, missing and any other orientation
     * values give 0.
     */
    private int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
