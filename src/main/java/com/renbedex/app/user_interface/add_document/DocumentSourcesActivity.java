/*
 * Runs a screen where the user picks where a document comes from (camera, gallery, in-app library
 * or an external connector app) and turns the pick into a document added either to a transaction
 * or to the library, depending on which screen launched it. A tap on a list item arrives through
 * the view listener and passes a runtime permission check. It then starts the matching activity
 * for a result, and onActivityResult routes that result by request code, which the returned MIME
 * type may rewrite, to a handler. Images are copied or captured to a file, converted to PDF in a
 * background task, and then sent down the same add path as picked documents. Adds are reported by
 * broadcasting an add-document notification that carries an error message only on failure, and the
 * activity is finished. The selected connector, the launching screen and the camera file URI are
 * kept in fields between these steps.
 */
package com.renbedex.app.user_interface.add_document;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.library.LibraryActivity;
import com.renbedex.app.utility.ConnectorService;
import com.renbedex.app.utility.LibraryManager;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.backend.tools.Broadcaster;
import com.renbedex.sdk.pdfviewer.DecodingAsyncTask;
import com.renbedex.sdk.pdfviewer.listener.OnDecodeAsyncTaskCompleteListener;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.utility.Util;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Keep
public class DocumentSourcesActivity extends AppCompatActivity implements DocumentSourcesView.DocumentSourcesViewListener {

    /**
     * Target transaction id read from the launch intent; it is passed to the view and to the SDK
     * add call, and cleared on back press.
     */
    private String transactionId;
    /**
     * Screen that opened this one; it decides whether a picked document goes to a transaction or
     * to the library, and what the library opens with. It stays null if the launch intent lacks
     * it, and connector and image results are then dropped.
     */
    private SourceActivity sourceActivity;

    /**
     * Optional page size handed to the PDF creation task; null when the launching intent did not
     * supply it.
     */
    @Nullable
    private Float preferredWidth;
    @Nullable
    private Float preferredHeight;

    private DocumentSourcesView documentSourcesView;

    /**
     * Connector from the latest list tap; it is stored before any permission request so that
     * onRequestPermissionsResult can resume with it.
     */
    private ConnectorService connectorService;

    /**
     * Intent extra keys read in getInfoFromIntent; SOURCE_ACTIVITY_KEY is also put on the intent
     * that opens the library.
     */
    public static final String PREFERRED_WIDTH_KEY =
        "com.vasco.renbeDex.android.app.DocumentSourcesActivity.PreferredWidth.key";
    public static final String PREFERRED_HEIGHT_KEY =
        "com.vasco.renbeDex.android.app.DocumentSourcesActivity.PreferredHeight.key";

    public static final String SOURCE_ACTIVITY_KEY =
        "com.vasco.renbeDex.android.app.DocumentSourcesActivity.SourceActivity.key";
    /**
     * Request codes for startActivityForResult, matched in performActionOnActivityResult; a
     * returned JPEG or PNG MIME type turns any of them into RESULT_LOAD_IMAGE.
     */
    public static final int PICK_DOCUMENT_FROM_CONNECTOR_RESULT_CODE = 5001;
    public static final int RESULT_LOAD_IMAGE = 5002;
    public static final int REQUEST_TAKE_PHOTO = 5003;
    public static final int REQUEST_CHOOSE_FROM_LIBRARY = 5004;
    public static final int PICK_IMAGE_FROM_CONNECTOR_RESULT_CODE = 5006;

    /**
     * File URI of the photo the camera is asked to write. It is static, so it outlives this
     * instance within the process, and it is also saved in instance state so it can be restored
     * after recreation.
     */
    private static Uri imageUri;

    private static final String IMAGE_URI_STATE_KEY =
        "com.renbedex.app.DocumentSourcesActivity.ImageUri.key";

    /**
     * Launching screen, passed as a Serializable extra; SETTINGS gets no add path after a PDF or
     * connector pick.
     */
    @Keep
    public enum SourceActivity implements Serializable {
        CREATE_TRANSACTION,
        LIBRARY,
        SETTINGS
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored only when the static copy is empty, so a value still held in this process wins
        // over the saved one; the camera result needs it if the activity was recreated while the
        // camera app was open.
        if (imageUri == null && savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable(IMAGE_URI_STATE_KEY);
        }
        // Title-bar removal has to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_document_sources);

        // On tablets the window is set to 612 dp tall and shifted up 30 dp, with what is behind it
        // dimmed by 0.5.
        if (Util.isTablet()) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.height = (int) Util.convertDpToPixel(612);
            layoutParams.y = -(int) Util.convertDpToPixel(30);
            layoutParams.dimAmount = 0.5f;
            getWindow().setAttributes(layoutParams);
        }

        // Touches outside the window do not close it, so leaving goes through onBackPressed and
        // its broadcast.
        setFinishOnTouchOutside(false);

        // Order matters: the view must be found before the listener is set and before
        // getInfoFromIntent hands it the transaction id.
        setupReferences();
        setupListeners();
        getInfoFromIntent();

        documentSourcesView.loadSources();

        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.ADD_DOCUMENT_SCREEN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the static camera URI so onCreate can restore it.
        outState.putParcelable(IMAGE_URI_STATE_KEY, imageUri);
    }

    @Override
    public void onBackPressed() {
        // Closing is reported as a non-failure event with an empty payload, and the transaction id
        // is dropped before finishing.
        broadcastAddDocumentEvent(false);
        transactionId = null;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tablet dim amount is set again before each result is handled.
        if (Util.isTablet()) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.dimAmount = 0.5f;
            getWindow().setAttributes(layoutParams);
        }
        performActionOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sources are reloaded on every resume, in addition to the load in onCreate.
        documentSourcesView.loadSources();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, since each request here asks for one permission, and a
        // denial does nothing. Any request code is handled the same way, and the connector comes
        // from the field set in documentSourceView_didSelectItem.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            performActionOnSelectDocumentSourceAction(connectorService);
        }
    }

    // ================================================================================
    // region PRIVATE - SETUP
    // ================================================================================

    private void setupReferences () {
        documentSourcesView = (DocumentSourcesView) findViewById(R.id.documentSourcesView);
    }

    private void setupListeners () {
        // The view gets a weak reference, so it does not keep this activity reachable.
        documentSourcesView.setListener(new WeakReference<DocumentSourcesView.DocumentSourcesViewListener>(this));
    }

    // endregion

    // ================================================================================
    // region PRIVATE - GET INFO FROM INTENT
    // ================================================================================

    private void getInfoFromIntent () {
        Bundle extras = getIntent().getExtras();

        if (null != extras) {
            // Each extra is optional; a missing one leaves its field as it was, null on a fresh
            // instance.
            if (extras.containsKey("com.renbeDex.android.app.MainActivity.TransactionID.key")) {
                transactionId = extras.getString("com.renbeDex.android.app.MainActivity.TransactionID.key");
                documentSourcesView.setTransactionID(transactionId);
            }

            if (extras.containsKey(SOURCE_ACTIVITY_KEY)) {
                sourceActivity = (SourceActivity) extras.getSerializable(SOURCE_ACTIVITY_KEY);

                // Opening from the library turns the library connector off, and opening from a
                // transaction turns it on; SETTINGS leaves the setting as last set.
                switch (sourceActivity) {
                    case LIBRARY:
                        ConnectorsViewModel.setEnableLibrary(false);
                        break;
                    case CREATE_TRANSACTION:
                        ConnectorsViewModel.setEnableLibrary(true);
                        break;
                }
            }

            // Preferred sizes are boxed so that an absent value can be told apart from 0.
            if (extras.containsKey(PREFERRED_WIDTH_KEY)) {
                preferredWidth = extras.getFloat(PREFERRED_WIDTH_KEY);
            }

            if (extras.containsKey(PREFERRED_HEIGHT_KEY)) {
                preferredHeight = extras.getFloat(PREFERRED_HEIGHT_KEY);
            }
        }
    }

    // endregion

    // ================================================================================
    // region PERMISSIONS HELPERS
    // ================================================================================

    public boolean askForCameraIfRequired(ConnectorService selectedConnector) {
        // Returns true when the source action ran right away and false when the permission dialog
        // was shown instead. Below API 23 permissions are granted at install, so the action runs
        // at once. Request code 1 is shared with the storage request.
        if (Build.VERSION.SDK_INT >= 23) {
            if (this.checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                performActionOnSelectDocumentSourceAction(selectedConnector);
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                return false;
            }
        }
        performActionOnSelectDocumentSourceAction(selectedConnector);
        return true;
    }

    /**
     * Same flow as the camera check, for READ_EXTERNAL_STORAGE; it is used for every non-camera
     * connector, including the library and installed connector apps.
     */
    public boolean askForExternalStorageIfRequired(ConnectorService selectedConnector) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                performActionOnSelectDocumentSourceAction(selectedConnector);
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        performActionOnSelectDocumentSourceAction(selectedConnector);
        return true;
    }

    // endregion

    private void broadcastAddDocumentEvent(boolean isFailure) {
        broadcastAddDocumentEvent(isFailure, null);
    }

    /**
     * Builds the notification payload: on failure it holds errMsg under the error key, with null
     * replaced by the generic addDocumentErrorMsg; on success the map is empty and errMsg is
     * ignored.
     */
    private void broadcastAddDocumentEvent(boolean isFailure, @Nullable String errMsg) {
        Map<String, Object> dict = new HashMap<>();

        if (errMsg == null) {
            errMsg = getResources().getString(R.string.addDocumentErrorMsg);
        }
        if (isFailure) {
            dict.put("com.vasco.renbeDex.SDK.Error.ESL_ERROR_MSG_KEY", errMsg);
        }

        Broadcaster.broadcast("com.renbedex.sdk.createTransaction.addDocumentNotification", dict);
    }

    // ================================================================================
    // region PRIVATE ACTION ON ACTIVITY RESULT METHODS
    // ================================================================================

    private void performActionOnActivityResult(int requestCode, int resultCode, Intent data) {
        // If activity result is not OK, report the failure
        if (resultCode != RESULT_OK) {
            broadcastAddDocumentEvent(true);
            return;
        }

        // The returned data's MIME type can redirect the result: a connector pick (5001) whose URI
        // resolves to image/png becomes 5002 and goes to the image-to-PDF path. Request codes not
        // listed fall through the switch and do nothing.
        requestCode = validateIntentAndUpdateRequestCode(data, requestCode);

        switch (requestCode) {
            case PICK_DOCUMENT_FROM_CONNECTOR_RESULT_CODE:
                performActionOnPickDocumentFromConnectorResult(data, requestCode);
                break;
            case RESULT_LOAD_IMAGE:
                performActionPickImageResult(data, requestCode);
                break;
            case REQUEST_TAKE_PHOTO:
                performActionOnTakePhotoResult(data, requestCode);
                break;
            case REQUEST_CHOOSE_FROM_LIBRARY:
                performActionOnPickDocumentFromLibraryResult(data, requestCode);
                break;
        }
    }

    /**
     * Keeps the request code when there is no data, no URI, or no MIME type from the content
     * resolver; only the JPEG and PNG types listed switch it to RESULT_LOAD_IMAGE, whatever the
     * original code.
     */
    private int validateIntentAndUpdateRequestCode (Intent data, int requestCode) {
        if (data == null) {
            return requestCode;
        }
        else {
            Uri uri = data.getData();
            if (uri != null) {
                String mimeType = getContentResolver().getType(uri);
                if (mimeType != null) {
                    switch (mimeType) {
                        case "image/jpeg":
                        case "image/jpg":
                        case "image/png":
                            requestCode = RESULT_LOAD_IMAGE;
                            break;
                    }
                }
            }
        }
        return requestCode;
    }

    private void performActionPickImageResult (Intent data, int requestCode) {
        // The picked content is first copied to the SDK temp image path, and that plain path, not
        // a content URI, is handed to createPDF; an IOException is only logged.
        Uri selectedImage = data.getData();
        String tempImagePath = saveImageToTempPlace(selectedImage);

        try {
            createPDF(Uri.parse(tempImagePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void performActionOnPickDocumentFromConnectorResult (Intent pickDocumentFromConnectorResultData, int requestCode) {
        // The connector's data string is parsed as a URI. With no known launching screen the
        // result is ignored, and SETTINGS also adds nothing.
        String path = pickDocumentFromConnectorResultData.getDataString();

        if(sourceActivity == null) {
            return;
        }

        switch (sourceActivity) {
            case CREATE_TRANSACTION:
                addDocumentToTransaction(Uri.parse(path));
                break;
            case LIBRARY:
                addDocumentToLibrary(Uri.parse(path));
                break;
        }
    }

    private void createPDFFromWord(Uri wordUri) {
    }

    private void performActionOnTakePhotoResult (Intent pickDocumentFromConnectorResultData, int requestCode) {
        try {
            // The photo location comes from the static imageUri set in createImageFile, not from
            // the returned intent.
            createPDF(Uri.parse(imageUri.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void performActionOnPickDocumentFromLibraryResult (Intent pickDocumentFromLibraryResultData, int requestCode) {
        // The library returns a file path under its item key; it is wrapped as a file URI and
        // always added to the transaction. Without the key nothing is broadcast and the activity
        // stays open.
        Bundle extras = pickDocumentFromLibraryResultData.getExtras();
        if (null != extras) {
            if (extras.containsKey("com.Vasco.renbeDex.android.app.LibraryActivity.libraryItemID.key")) {
                String path = extras.getString("com.Vasco.renbeDex.android.app.LibraryActivity.libraryItemID.key");
                addDocumentToTransaction (Uri.fromFile(new File(path)));
            }
        }
    }

    private String saveImageToTempPlace(Uri uri) {
        // Copies the stream in 4 KB chunks to the SDK temp image path. Any exception is logged and
        // the path is still returned, so the file there may be missing or partial.
        String imagePath = ResourceManager.tempImagePath();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = RenbeDex.getApplicationContext().getContentResolver().openInputStream(uri);
            File file = new File(imagePath);
            out = new FileOutputStream(file);

            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return imagePath;
    }

    private void closeQuietly(Closeable closeable) {
        // Null is accepted and a failing close is only logged, so closing the input and then the
        // output always attempts both.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // endregion

    // ================================================================================
    // region PRIVATE ADD FILE TO TRANSACTION
    // ================================================================================

    private void addDocumentToTransaction(Uri uri) {
        try {
            // The SDK reports back through the listener, and both outcomes broadcast and finish.
            // An exception thrown by the call itself takes the catch path with the generic
            // message.
            CreateTransactionViewModel.addDocument(transactionId, uri, new CreateTransactionViewModel.AddDocumentListener() {
                @Override
                public void documentAddSuccessful(String docTransactionId, String documentId) {
                    broadcastAddDocumentEvent(false);
                    finish();
                }

                @Override
                public void documentAddFailed(String docTransactionId, String documentId, com.renbedex.sdk.utility.Error error) {
                    String errMsg = null;

                    // Two SDK error codes get specific messages; any other code leaves errMsg
                    // null, which broadcastAddDocumentEvent turns into the generic error.
                    if (error.getCode() == -10) {
                        errMsg = getResources().getString(R.string.addDocumentInvalidFileError);
                    } else if (error.getCode() == -2) {
                        errMsg = getResources().getString(R.string.fileTypeNotSupported);
                    }

                    broadcastAddDocumentEvent(true, errMsg);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            broadcastAddDocumentEvent(true);
            finish();
        }
    }

    // endregion

    // ================================================================================
    // region PRIVATE ADD FILE TO LIBRARY
    // ================================================================================

    private void addDocumentToLibrary(Uri uri) {
        try {
            // The file type is checked by file name before anything is stored; an unsupported type
            // broadcasts fileTypeNotSupported and finishes.
            if (!CreateTransactionViewModel.SupportedFileTypes.isAllowed(Util.getFileNameFromURI(uri))) {
                broadcastAddDocumentEvent(true, getResources().getString(R.string.fileTypeNotSupported));
                finish();
                return;
            }
            // The library keeps its own copy; this path is what the decode task opens and what is
            // deleted if decoding fails.
            String fileLocalPath = LibraryManager.storeLibraryFile(uri);

            final List<String> list = new ArrayList<>();
            list.add(fileLocalPath);

            // The stored file is decoded as a single-item list on the shared thread pool; success
            // and failure each broadcast and finish from the listener.
            new DecodingAsyncTask(list, RenbeDex.getInstance().getApplicationContext(), new OnDecodeAsyncTaskCompleteListener() {
                @Override
                public void onDecodeTaskLoadComplete(List<PdfDocument> documentList, PdfiumCore pdfiumCore) {
                    Log.i("LIB", "OK");
                    broadcastAddDocumentEvent(false);
                    finish();
                }

                @Override
                public void onDecodeTaskLoadError(Throwable t) {
                    Log.e("LIB", "NOK " + t.toString());

                    String errMsg = null;
                    // The check compares the class name, so only an OutOfMemoryError gets the
                    // memory message, and other errors fall back to the generic one.
                    if (t.getClass().getName().equals("java.lang.OutOfMemoryError")) {
                        errMsg = getResources().getString(R.string.addDocumentMemoryErrorMsg);
                    }

                    // Removes the copy stored above, so a file that fails to decode does not stay
                    // in the library.
                    LibraryManager.deleteFileFromLibraryWithPath(fileLocalPath);
                    broadcastAddDocumentEvent(true, errMsg);
                    finish();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
            broadcastAddDocumentEvent(true);
            finish();
        }
    }

    // endregion

    // ================================================================================
    // private - create pdf
    // ================================================================================

    private void createPDF(Uri firstImageUri) throws IOException {
        // The finish request comes first, and the rest of the add continues from the task
        // listener.
        finish();

        PDFCreationAsyncTask task = new PDFCreationAsyncTask(this, firstImageUri, new OnPDFCreationAsyncTaskCompleteListener() {
            @Override
            public void onCreationTaskLoadComplete(Uri pdfUrl) {
                // The temp image is removed once the PDF exists, and the PDF then follows the same
                // route as a connector pick; a null or SETTINGS source adds nothing.
                ResourceManager.cleanupTempImagePath();

                if(sourceActivity == null) {
                    return;
                }

                switch (sourceActivity) {
                    case CREATE_TRANSACTION:
                        addDocumentToTransaction(pdfUrl);
                        break;
                    case LIBRARY:
                        addDocumentToLibrary(pdfUrl);
                        break;
                }
            }

            @Override
            public void onCreationTaskError(Throwable t) {
                // The temp image is removed on error too, and the failure is broadcast without
                // another finish call, since finish was already requested.
                ResourceManager.cleanupTempImagePath();

                String errMsg = null;
                if (t.getClass().getName().equals("java.lang.OutOfMemoryError")) {
                    errMsg = getResources().getString(R.string.addDocumentMemoryErrorMsg);
                }

                broadcastAddDocumentEvent(true, errMsg);
            }
        });
        // Null sizes are passed through as they are.
        task.setPreferredWidth(preferredWidth);
        task.setPreferredHeight(preferredHeight);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // endregion

    // ================================================================================
    // region PRIVATE
    // ================================================================================

    private void performActionOnSelectDocumentSourceAction(ConnectorService connectorService) {

        // Camera and gallery start capture or pick intents, and library opens LibraryActivity;
        // every other type is an external connector app.
        switch(connectorService.getConnectorType()) {
            case CAMERA:
                dispatchTakePictureIntent();
                break;
            case GALLERY:
                dispatchLoadGalleryIntent();
                break;
            case LIBRARY:
                Intent libOpenIntent = new Intent(this, LibraryActivity.class);
                // From a transaction, the library opens with editing disabled and a true source
                // flag; from SETTINGS or LIBRARY no extras are added.
                switch (sourceActivity){
                    case SETTINGS:
                        break;
                    case CREATE_TRANSACTION:
                        libOpenIntent.putExtra("com.Vasco.renbeDex.android.app.LibraryActivity.editing_enabled.key", false);
                        libOpenIntent.putExtra(SOURCE_ACTIVITY_KEY, true);
                        break;
                }
                startActivityForResult(libOpenIntent, REQUEST_CHOOSE_FROM_LIBRARY);
                break;
            default:
                // If the app is not installed, its store listing opens through a market URI, and
                // the view shows a connection error when no app handles that. If it is installed,
                // a GET_CONTENT intent for any type, limited to its package, returns under the
                // connector request code.
                if(!this.connectorService.isInstalled()) {
                    try {
                        Uri connectorStoreUri = Uri.parse("market://details?id=" + this.connectorService.getConnectorType().getPackageID());
                        Intent connectorStoreIntent = new Intent(Intent.ACTION_VIEW, connectorStoreUri);
                        startActivity(connectorStoreIntent);
                    }catch (ActivityNotFoundException noPlayStoreException) {
                        documentSourcesView.showErrorConnectingToService(connectorService);
                    }
                } else {
                    Intent connectorIntent;
                    connectorIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    connectorIntent.setType("*/*");
                    connectorIntent.setPackage(this.connectorService.getConnectorType().getPackageID());
                    startActivityForResult(connectorIntent, PICK_DOCUMENT_FROM_CONNECTOR_RESULT_CODE);
                }
                break;
        }
    }

    private void dispatchTakePictureIntent () {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing starts if no camera app resolves the intent or if the file cannot be created.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The camera app gets the file through the manifest's FileProvider; imageUri (set
                // by createImageFile just above) keeps the file's own path for the result.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.renbeDex.android.app.fileSharing.fileProvider.authorities", photoFile));
                // Lets the camera app write into the shared file.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private void dispatchLoadGalleryIntent () {
        // Picks from the external images collection; the result arrives as RESULT_LOAD_IMAGE.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(null);
        // The prefix is JPEG_ plus a yyyyMMdd_HHmmss stamp and an underscore. createTempFile adds
        // unique characters before .jpg, so two shots in the same second get different files in
        // the app's external files directory.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file URI, whose path is read back when the camera returns
        imageUri = Uri.fromFile(image);
        return image;
    }

    // endregion

    //region DOCUMENT SOURCE VIEW LISTENER
    @Override
    public void documentSourceView_didTapCloseButton(DocumentSourcesView documentSourcesView) {
        // The close button behaves like back: a non-failure broadcast, then finish.
        onBackPressed();
    }

    @Override
    public void documentSourceView_didSelectItem(DocumentSourcesView documentSourcesView, ConnectorService connector, int itemIndex) {
        // Stored first because a permission request completes in onRequestPermissionsResult, which
        // reads this field.
        this.connectorService = connector;
        if(connector.getConnectorType() == ConnectorService.Connector.CAMERA)
        {
            this.askForCameraIfRequired(connector);
        }
        else
        {
            this.askForExternalStorageIfRequired(connector);
        }
    }
    //endregion
}
