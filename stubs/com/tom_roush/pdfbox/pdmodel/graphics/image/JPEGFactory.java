/*
 * Stand-in for pdfbox-android's com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory (the 1.8
 * API, which no registry serves). Own code with only the member the app calls: copies the
 * android.graphics.Bitmap's pixels into an RGB image and hands it on to Apache PDFBox's
 * JPEGFactory, which encodes it as a DCT (JPEG) image of the document.
 */
package com.tom_roush.pdfbox.pdmodel.graphics.image;

import android.graphics.Bitmap;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.awt.image.BufferedImage;
import java.io.IOException;

public final class JPEGFactory {

    private JPEGFactory() {
    }

    /**
     * @param quality JPEG quality from 0 to 1
     */
    public static PDImageXObject createFromImage(PDDocument document, Bitmap bitmap, float quality) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return new PDImageXObject(org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory
                .createFromImage(document.getDocument(), image, quality));
    }
}
