/*
 * Tests the PDF viewer and the photo-to-PDF task under Robolectric, using small files written into
 * a JUnit temporary folder. The viewer test loads two generated documents through the builder that
 * fromFiles returns, and every listener appends a string to the shared events list. It waits only
 * for the first event, then turns a page and draws once, so the whole callback sequence is checked
 * in one string comparison. The conversion test runs the async task through convert, which waits
 * until the one-slot result array holds either a Uri or a Throwable.
 */
package com.renbedex.sdk.pdfviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import com.renbedex.Support;
import com.renbedex.app.user_interface.add_document.OnPDFCreationAsyncTaskCompleteListener;
import com.renbedex.app.user_interface.add_document.PDFCreationAsyncTask;
import com.renbedex.sdk.pdfviewer.listener.OnDrawListener;
import com.renbedex.sdk.pdfviewer.listener.OnPageChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PdfTest {

    /**
     * Recreated for each test and deleted afterwards, so each test can reuse file names; newFile
     * fails on a name already used within one test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The order of entries here is what the first test asserts, so any extra event changes the
     * expected string.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * One-element array so the anonymous listener in convert can store its outcome: null while
     * running, then a Uri on success or a Throwable on failure.
     */
    private final Object[] result = new Object[1];

    @Test
    public void pdfViewShowsTwoDocumentsAsOneStripOfPages() throws Exception {
        // The view is never attached to a window, so it is laid out by hand; its 600 px width sets
        // the drawn page size checked below.
        PDFView view = new PDFView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        view.layout(0, 0, 600, 800);
        view.setShowPageWithAnimation(false);
        // The first file has two 200x300 pages and the second has one 400x300 page, so the viewer
        // should count three pages, and strip page 2 is page 0 of document 1.
        view.fromFiles(Arrays.asList(pdf("contract.pdf", 200, 300, 2), pdf("annex.pdf", 400, 300, 1)))
                .onLoad(pageCount -> events.add("loaded " + pageCount))
                .onDocumentChange(document -> events.add("document " + document))
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                    }

                    @Override
                    public void onPageAnimationDidEnd(int currentPage, int pageInDocument, int documentIndex) {
                    }

                    @Override
                    public void onPageChangedWithIndexes(int currentPage, int pageInDocument, int index) {
                        events.add("page " + currentPage + " = " + index + "/" + pageInDocument);
                    }
                })
                .onDraw(new OnDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                    }

                    @Override
                    public void onLayerDrawnWithIndexes(Canvas canvas, float pageWidth, float pageHeight, int page, int pageInDocument, int document) {
                        events.add("drawn " + (int) pageWidth + "x" + (int) pageHeight + " page " + page);
                    }
                })
                .onError(t -> events.add("error"))
                .load();
        // Waits only for the first event (the load callback); the assertion below expects the rest
        // to have arrived by the time draw returns.
        Support.waitFor("the documents", () -> !events.isEmpty());

        view.goToPage(1, 0);
        view.draw(new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)));
        // Worked: the 400x300 page is scaled to the 600 px view width, giving 600 by 300*600/400 =
        // 450, and it is the only page drawn.
        assertEquals("[loaded 3, document 1, page 2 = 1/0, drawn 600x450 page 2]", events.toString());

        // An empty file is not a readable PDF, so this load should end in onError. The list still
        // holds the earlier entries, which is why the wait uses contains rather than size.
        File damaged = folder.newFile("damaged.pdf");
        view.fromFiles(Arrays.asList(damaged)).onError(t -> events.add("error")).load();
        Support.waitFor("the error", () -> events.contains("error"));
    }

    @Test
    public void photoBecomesAOnePagePdfOfItsSize() throws Exception {
        File photo = folder.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(300, 500, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        convert(photo);
        try (PDDocument document = PDDocument.load(new File(((Uri) result[0]).getPath()))) {
            assertEquals(1, document.getNumberOfPages());
            PDRectangle page = document.getPage(0).getMediaBox();
            // The page's media box should match the image's pixel size one to one; the ints avoid
            // float formatting in the comparison.
            assertEquals("300x500", (int) page.getWidth() + "x" + (int) page.getHeight());
        }

        // This file is never created, so the task should report through onCreationTaskError.
        convert(new File(folder.getRoot(), "missing.jpg"));
        assertTrue(result[0] instanceof Throwable);
    }

    private void convert(File image) throws Exception {
        // Cleared first because the wait below stops as soon as the slot is non-null, and a
        // leftover Uri from an earlier call would end it at once.
        result[0] = null;
        new PDFCreationAsyncTask(Robolectric.buildActivity(Activity.class).get(), Uri.fromFile(image), new OnPDFCreationAsyncTaskCompleteListener() {
            @Override
            public void onCreationTaskLoadComplete(Uri pdfUrl) {
                result[0] = pdfUrl;
            }

            @Override
            public void onCreationTaskError(Throwable t) {
                result[0] = t;
            }
        }).execute();
        Support.waitFor("the PDF task", () -> result[0] != null);
    }

    private File pdf(String name, float width, float height, int pages) throws Exception {
        File file = folder.newFile(name);
        // try-with-resources closes both the document and the stream after save has written to the
        // stream.
        try (PDDocument document = new PDDocument(); FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage(new PDRectangle(width, height)));
            }
            document.save(out);
        }
        return file;
    }
}
