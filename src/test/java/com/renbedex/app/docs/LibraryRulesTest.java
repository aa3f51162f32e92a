/*
 * Checks that the library refuses three kinds of input: a file type it does not take, a file named
 * as a PDF whose bytes are plain text, and a rename to a name already in use. Each refusal must
 * show its own message in the main screen's dialog layer. The final listing of the library folder
 * proves that nothing was added or renamed on disk.
 */
package com.renbedex.app.docs;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    @Test
    public void theLibraryRefusesAnUnsupportedOrUnreadableFileAndANameItHoldsAlready() throws Exception {
        Device.cameraAndStorageAllowed();
        // The folder holding Lease.pdf is the library folder whose contents are checked at the
        // end.
        File library = Device.pdf("library/Lease.pdf").getParentFile();
        Device.pdf("library/Invoice.pdf");
        MainActivity home = Support.home(Device.ANN, Device.ANN_PASSWORD);
        Support.openFromMenu(home, R.id.mainMenuView_libraryBlock);
        View dialogs = home.findViewById(R.id.mainActivity_dialogLayerView);

        // The bytes are the same text both times but the outcomes differ: the .docx extension is
        // refused as unsupported, while Broken.pdf passes the type check and then fails when it is
        // read.
        addFromDevice(home, "Notes.docx", R.string.fileTypeNotSupported);
        addFromDevice(home, "Broken.pdf", R.string.addDocumentErrorMsg);

        View invoice = Device.row(home, R.id.filesListView, R.id.libraryCell_fileName, "Invoice.pdf");
        Support.tap(invoice.findViewById(R.id.libraryCell_showActionsButton));
        // The edit button can only be reached once the row's front has slid aside.
        Device.slidOpen(invoice.findViewById(R.id.libraryCell_frontView));
        Support.tap(invoice.findViewById(R.id.libraryCell_editButton));
        ((TextView) dialogs.findViewById(R.id.GeneralDialogBoxTextField)).setText("Lease.docx");
        Support.tap(dialogs.findViewById(R.id.GeneralDialogBoxConfirmButton));
        Support.waitFor("the name-taken message", () -> Support.shows(dialogs, home.getString(R.string.fileNameExists)));

        // Both seeded files remain and nothing else appeared, so neither refused file was copied
        // in and Invoice.pdf kept its name.
        assertEquals(new HashSet<>(Arrays.asList("Invoice.pdf", "Lease.pdf")), new HashSet<>(Arrays.asList(library.list())));
    }

    /** Picks a file of text with this name on the device and waits for the library's message, then closes it. */
    private static void addFromDevice(MainActivity home, String name, int message) throws Exception {
        // The file is written under Download in the app's files, outside the library folder, so
        // only an accepted file could show up in the library.
        File file = new File(home.getFilesDir(), "Download/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "Meeting notes".getBytes(StandardCharsets.UTF_8));
        Support.tap(home.findViewById(R.id.libraryView_addButton));
        Activity sources = Device.follow(home);
        Device.tapRow(sources, R.id.documentSourceView_listView, R.id.documentSourcesCell_name, home.getString(R.string.connector_browseDevice));
        Device.answer(sources, Device.request(sources), Uri.fromFile(file));
        View dialogs = home.findViewById(R.id.mainActivity_dialogLayerView);
        Support.waitFor("the message: " + home.getString(message), () -> Support.shows(dialogs, home.getString(message)));
        // Cancel closes the message so that the next call starts with no dialog over the screen.
        Support.tap(dialogs.findViewById(R.id.GeneralDialogBoxCancelButton));
    }
}
