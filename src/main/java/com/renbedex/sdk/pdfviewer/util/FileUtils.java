/*
 * Copies an Android asset into the app cache directory so it can be opened as a plain file.
 * fileFromAsset builds the target file name, opens the asset and hands the stream to copy. copy
 * moves the bytes in chunks and closes both streams, whether or not the copy succeeds.
 */
package com.renbedex.sdk.pdfviewer.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private FileUtils() {
    }

    public static File fileFromAsset(Context context, String assetName) throws IOException {
        // An existing cache file with the same name is overwritten, e.g. asset "a.pdf" becomes
        // "a.pdf-pdfview.pdf".
        File outFile = new File(context.getCacheDir(), assetName + "-pdfview.pdf");
        copy(context.getAssets().open(assetName), outFile);
        return outFile;
    }

    public static void copy(InputStream inputStream, File output) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(output);
            byte[] buffer = new byte[1024];
            int size;
            while ((size = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, size);
            }
        } finally {
            // The nested finally still closes the output stream if closing the input throws.
            try {
                if (inputStream != null) inputStream.close();
            } finally {
                if (outputStream != null) outputStream.close();
            }
        }
    }

}
