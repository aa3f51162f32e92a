/*
 * Drives the library screen's add flow. Each addition taps the add button, follows the sources
 * screen the app starts, taps a source, answers the picker intent that tap starts with a file URI,
 * and then waits for the new row. The helpers add and pick keep that order, because Device.request
 * only finds an intent after the source row has been tapped. The test checks that clashing names
 * get a numbered suffix and that a file already in the library stays unchanged.
 */
package com.renbedex.app.docs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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

@RunWith(RobolectricTestRunner.class)
public class AddToLibraryTest {

    @Test
    public void aPdfFromTheDeviceAndTwoPhotosFromTheGalleryJoinTheLibrary() throws Exception {
        Device.cameraAndStorageAllowed();
        // Lease.pdf is written before the app starts, so it is already in the library; its
        // timestamp is kept to prove that later additions never rewrite it.
        File lease = Device.pdf("library/Lease.pdf");
        long leaseWritten = lease.lastModified();
        MainActivity home = Support.home(Device.ANN, Device.ANN_PASSWORD);
        Support.openFromMenu(home, R.id.mainMenuView_libraryBlock);

        Activity sources = add(home);
        // When adding to the library, the library itself must not be offered as a source.
        assertFalse(Device.rows(sources, R.id.documentSourceView_listView, R.id.documentSourcesCell_name).contains(home.getString(R.string.library)));
        pick(sources, R.string.connector_browseDevice, Uri.fromFile(Device.pdf("Download/Contract.pdf")));
        Device.row(home, R.id.filesListView, R.id.libraryCell_fileName, "Contract.pdf");
        // Lease.v2.pdf is expected to arrive as Lease(1).pdf: the base name Lease is taken by the
        // seeded file, so the suffix (1) is added.
        pick(add(home), R.string.connector_browseDevice, Uri.fromFile(Device.pdf("Download/Lease.v2.pdf")));
        Device.row(home, R.id.filesListView, R.id.libraryCell_fileName, "Lease(1).pdf");

        // A gallery image is expected back as a PDF named Photo.pdf, and a second image as
        // Photo(1).pdf.
        pick(add(home), R.string.connector_gallery, Device.photo("IMG_0001.jpg"));
        Device.row(home, R.id.filesListView, R.id.libraryCell_fileName, "Photo.pdf");
        pick(add(home), R.string.connector_gallery, Device.photo("IMG_0002.jpg"));
        Device.row(home, R.id.filesListView, R.id.libraryCell_fileName, "Photo(1).pdf");

        // Comparing sets ignores the list's order; five distinct names show that no addition
        // replaced another file.
        assertEquals(new HashSet<>(Arrays.asList("Lease.pdf", "Contract.pdf", "Lease(1).pdf", "Photo.pdf", "Photo(1).pdf")),
                new HashSet<>(Device.rows(home, R.id.filesListView, R.id.libraryCell_fileName)));
        assertEquals(leaseWritten, lease.lastModified());
    }

    /**
     * Must be called while the library screen is showing; returns the sources screen the add
     * button starts.
     */
    private static Activity add(MainActivity home) throws Exception {
        Support.tap(home.findViewById(R.id.libraryView_addButton));
        return Device.follow(home);
    }

    /** Taps a source and answers its picker with this file. */
    private static void pick(Activity sources, int source, Uri file) throws Exception {
        // The picker intent only exists after this tap, so request must come after it; answer then
        // delivers RESULT_OK with the file as the data.
        Device.tapRow(sources, R.id.documentSourceView_listView, R.id.documentSourcesCell_name, sources.getString(source));
        Intent picker = Device.request(sources);
        Device.answer(sources, picker, file);
    }
}
