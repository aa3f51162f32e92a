/*
 * Checks page navigation in MainActivity. Tapping the title button slides the DocumentViewer down
 * to reveal the document navigator. The right top-bar button then shows a thumbnail grid whose
 * count must match the server's page list. Clicking the second thumbnail moves the viewer to page
 * index 1 and slides it back to rest.
 */
package com.renbedex.sdk.ui.sign;

import android.widget.GridView;

import com.renbedex.Support;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.DocumentViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The document list and the page thumbnails take the signer to another page. */
@RunWith(RobolectricTestRunner.class)
public class NavigateTest {

    @Test
    public void goesToAPageThroughTheDocumentListAndItsThumbnails() throws Exception {
        MainActivity main = open(ANN, ANN_PASSWORD, "pk-consulting");
        acceptConsent(main);
        DocumentViewer viewer = main.findViewById(R.id.mainActivitySDK_documentViewer);
        assertEquals(0, viewer.getDocumentPageIndex());

        tap(main, R.id.mainActivitySDK_topBarTitleButton);
        // A positive vertical offset shows the viewer has moved down to make room for the
        // navigator.
        assertTrue(viewer.getTranslationY() > 0);
        assertTrue(Support.shows(main.findViewById(R.id.documentNavigator), "Consulting Agreement.pdf"));
        tap(main, R.id.mainActivitySDK_topBarRightButton);
        GridView thumbnails = main.findViewById(R.id.thumbnailsGridView);
        List<?> pages = (List<?>) item(Support.server().getPackage("pk-consulting"), "doc-consulting").get("pages");
        // The grid must hold one thumbnail per page in the server's copy of doc-consulting.
        assertEquals(pages.size(), thumbnails.getCount());
        thumbnails.performItemClick(thumbnails.getChildAt(1), 1, 1);
        // Gives the page jump and the closing slide 1500 ms to settle before the checks.
        idle(1500);
        assertEquals(1, viewer.getDocumentPageIndex());
        assertEquals(0f, viewer.getTranslationY(), 0f);
    }
}
