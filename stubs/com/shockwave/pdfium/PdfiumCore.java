/*
 * Stand-in for PdfiumAndroid's com.shockwave.pdfium.PdfiumCore (a native PDF renderer with no JVM
 * build). Own code with only the members the project calls, handing on to Apache PDFBox: open a
 * document from a file descriptor, count its pages, give a page's size in PDF points and render a
 * page into an android.graphics.Bitmap.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    /**
     * Reads the whole file behind the descriptor (from its start, leaving the descriptor open)
     * and parses it. The descriptor is closed by closeDocument.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        FileChannel channel = new FileInputStream(fd.getFileDescriptor()).getChannel();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
        long position = 0;
        int read;
        while ((read = channel.read(buffer, position)) > 0) {
            bytes.write(buffer.array(), 0, read);
            position += read;
            buffer.clear();
        }
        return new PdfDocument(PDDocument.load(bytes.toByteArray()), fd);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /**
     * PDFBox reaches every page without opening it first; kept because the callers open each page
     * before asking for its size.
     */
    public void openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
    }

    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return (int) pageSize(doc, pageIndex)[0];
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return (int) pageSize(doc, pageIndex)[1];
    }

    /**
     * Renders the page on white, scaled to sizeX by sizeY pixels with its top left corner at
     * (startX, startY) of the bitmap. Bitmap pixels outside that rectangle stay as they were.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int sizeX, int sizeY) {
        int left = Math.max(startX, 0);
        int top = Math.max(startY, 0);
        int right = Math.min(startX + sizeX, bitmap.getWidth());
        int bottom = Math.min(startY + sizeY, bitmap.getHeight());
        if (right <= left || bottom <= top) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        float[] size = pageSize(doc, pageIndex);

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            // PDFBox clears the page with the background colour before drawing it.
            graphics.setBackground(Color.WHITE);
            graphics.translate(startX - left, startY - top);
            doc.renderer.renderPageToGraphics(pageIndex, graphics, sizeX / size[0], sizeY / size[1]);
        } catch (IOException e) {
            throw new RuntimeException("Could not render page " + pageIndex, e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, left, top, width, height);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException ignored) {
        }
        try {
            doc.fileDescriptor.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Width and height of the page as shown: the crop box, turned by the page's rotation.
     */
    private static float[] pageSize(PdfDocument doc, int pageIndex) {
        PDPage page = doc.document.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        if (page.getRotation() % 180 != 0) {
            return new float[]{box.getHeight(), box.getWidth()};
        }
        return new float[]{box.getWidth(), box.getHeight()};
    }
}
