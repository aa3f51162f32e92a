/*
 * Walks one session of the library screen: it lists two seeded PDFs, opens one in a preview,
 * renames the other and deletes the first. Row actions follow a fixed order: tap the actions
 * button, wait for the front view to slide open, then tap edit or delete. At the end the test
 * checks that the list and the files on disk agree.
 */
package com.renbedex.app.docs;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void listsPreviewsRenamesAndDeletesDocuments() throws Exception {
        File lease = Device.pdf("library/Lease.pdf");
        Device.pdf("library/Invoice.pdf");
        MainActivity home = Support.home(Device.ANN, Device.ANN_PASSWORD);
        Support.openFromMenu(home, R.id.mainMenuView_libraryBlock);
        // Waiting for a laid-out row first means rows reads an adapter that is already filled.
        Device.row(home, R.id.filesListView, R.id.libraryCell_fileName, "Lease.pdf");
        assertEquals(new HashSet<>(Arrays.asList("Invoice.pdf", "Lease.pdf")), new HashSet<>(Device.rows(home, R.id.filesListView, R.id.libraryCell_fileName)));
        View list = home.findViewById(R.id.filesListView);
        // The list must lie over the empty-library hint and have an opaque background, so the hint
        // cannot show through the rows.
        Rect under = new Rect(), hint = new Rect();
        list.getGlobalVisibleRect(under);
        home.findViewById(R.id.libraryView_hintTextView).getGlobalVisibleRect(hint);
        assertTrue("the list covers the empty library's hint", list.isShown() && under.contains(hint)
                && list.getBackground() != null && list.getBackground().getOpacity() == PixelFormat.OPAQUE);

        // The file-name area of the row opens the preview, whose title must be the file's full
        // name.
        Support.tap(Device.row(home, R.id.filesListView, R.id.libraryCell_fileName, "Lease.pdf").findViewById(R.id.libraryCell_fileNameArea));
        Activity preview = Device.follow(home);
        Support.waitFor("the preview's title", () -> Support.shows(preview.getWindow().getDecorView(), "Lease.pdf"));

        View invoice = Device.row(home, R.id.filesListView, R.id.libraryCell_fileName, "Invoice.pdf");
        Support.tap(invoice.findViewById(R.id.libraryCell_showActionsButton));
        Device.slidOpen(invoice.findViewById(R.id.libraryCell_frontView));
        Support.tap(invoice.findViewById(R.id.libraryCell_editButton));
        ((TextView) home.findViewById(R.id.GeneralDialogBoxTextField)).setText("Receipt");
        Support.tap(home.findViewById(R.id.GeneralDialogBoxClearButton));
        Support.tap(home.findViewById(R.id.GeneralDialogBoxConfirmButton));
        // settle lets the work posted by the confirm run, so a wrong rename would show before the
        // check.
        Device.settle();
        assertEquals(new HashSet<>(Arrays.asList("Invoice.pdf", "Lease.pdf")), new HashSet<>(Device.rows(home, R.id.filesListView, R.id.libraryCell_fileName)));
        ((TextView) home.findViewById(R.id.GeneralDialogBoxTextField)).setText("Receipt");
        Support.tap(home.findViewById(R.id.GeneralDialogBoxConfirmButton));
        Device.row(home, R.id.filesListView, R.id.libraryCell_fileName, "Receipt.pdf");

        View leaseRow = Device.row(home, R.id.filesListView, R.id.libraryCell_fileName, "Lease.pdf");
        Support.tap(leaseRow.findViewById(R.id.libraryCell_showActionsButton));
        Device.slidOpen(leaseRow.findViewById(R.id.libraryCell_frontView));
        Support.tap(leaseRow.findViewById(R.id.libraryCell_deleteButton));
        // The delete is awaited by the row count dropping to one.
        Support.waitFor("the lease to leave the list", () -> Device.rows(home, R.id.filesListView, R.id.libraryCell_fileName).size() == 1);
        assertEquals(Arrays.asList("Receipt.pdf"), Device.rows(home, R.id.filesListView, R.id.libraryCell_fileName));
        // Deleting removes the file itself, and the folder then holds only the renamed file.
        assertFalse(lease.exists());
        assertEquals(Arrays.asList("Receipt.pdf"), Arrays.asList(lease.getParentFile().list()));
    }
}
