/*
 * Creates a transaction named Site survey, adds a camera photo and a library file to it, and
 * checks the package the server then holds. The camera path differs from a picker: the test writes
 * the photo to the URI the app put in EXTRA_OUTPUT and answers with no data. The library path
 * instead follows a screen of the app and hands its result back through Device.back. documentsOf
 * is polled until the server's package carries three documents.
 */
package com.renbedex.app.docs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddToTransactionTest {

    @Test
    public void aPhotoFromTheCameraAndAFileFromTheLibraryReachThePackage() throws Exception {
        Device.cameraAndStorageAllowed();
        // Seeds Lease.pdf in the library so it can be picked later.
        Device.pdf("library/Lease.pdf");
        MainActivity home = Support.home(Device.ANN, Device.ANN_PASSWORD);
        Support.tap(home.findViewById(R.id.dashboardView_startTransactionBlock));
        Activity create = Device.follow(home);
        ((TextView) create.findViewById(R.id.createTransactionMain_nameTextField)).setText("Site survey");
        Support.tap(create.findViewById(R.id.createTransactionMain_confirmButton));

        Activity sources = addDocument(create);
        Device.tapRow(sources, R.id.documentSourceView_listView, R.id.documentSourcesCell_name, home.getString(R.string.connector_camera));
        Intent camera = Device.request(sources);
        // The photo must exist at the URI the app chose before the result arrives; answer is then
        // given null, so no data intent is attached.
        Device.photo((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Device.answer(sources, camera, null);
        Support.waitFor("the photo in the transaction", () -> Support.shows(create.getWindow().getDecorView(), "Photo"));

        sources = addDocument(create);
        Device.tapRow(sources, R.id.documentSourceView_listView, R.id.documentSourcesCell_name, home.getString(R.string.library));
        // The library is one of the app's own screens, so it is opened with follow instead of
        // being answered like an outside picker.
        Activity library = Device.follow(sources);
        Support.tap(Device.row(library, R.id.filesListView, R.id.libraryCell_fileName, "Lease.pdf")
                .findViewById(R.id.libraryCell_fileNameArea));
        // back waits for the library to finish, then forwards its result code and intent to the
        // sources screen.
        Device.back(sources, library);
        Support.waitFor("the lease in the transaction", () -> Support.shows(create.getWindow().getDecorView(), "Lease"));

        List<Map<String, Object>> documents = new ArrayList<>();
        // A one-element array lets the lambda hand the package id out.
        String[] id = new String[1];
        // The condition first stores the id and then requires three documents; the assertions
        // below expect the photo at index 1 and the lease at index 2.
        Support.waitFor("both documents in the package on the server",
                () -> (id[0] = documentsOf("Site survey", documents)) != null && documents.size() == 3);
        assertEquals("Photo", documents.get(1).get("name"));
        assertEquals("Lease", documents.get(2).get("name"));
        byte[] photo = Support.server().getDocumentFile(id[0], (String) documents.get(1).get("id"));
        // The first four bytes must spell the PDF header, so the JPEG taken by the camera reached
        // the server as a PDF.
        assertEquals("%PDF", new String(photo, 0, 4, StandardCharsets.US_ASCII));
    }

    private static Activity addDocument(Activity create) throws Exception {
        // The add-document button sits in the header cell, the first child of the content list.
        View header = ((ViewGroup) create.findViewById(R.id.createTransactionMain_contentListView)).getChildAt(0);
        Support.tap(header.findViewById(R.id.documentHeaderCell_cellButton));
        return Device.follow(create);
    }

    /** Fills in the documents of the user's package with this name; its id, or null while there is none. */
    @SuppressWarnings("unchecked")
    private static String documentsOf(String name, List<Map<String, Object>> documents) {
        // The list is cleared on every poll so that entries from an earlier attempt never pile up.
        documents.clear();
        for (Map<String, Object> p : Support.server().getPackagesOf(Device.ANN)) {
            if (name.equals(p.get("name"))) {
                // Unchecked cast: the package map holds its documents as a list of maps.
                documents.addAll((List<Map<String, Object>>) p.get("documents"));
                return (String) p.get("id");
            }
        }
        // Null tells the waiting condition that the package is not on the server yet.
        return null;
    }
}
