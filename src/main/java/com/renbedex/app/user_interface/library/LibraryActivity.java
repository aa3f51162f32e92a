/*
 * Hosts a LibraryView where the user picks a document and hands the choice back to the calling
 * activity as a result. Intent extras can turn editing on and mark the visit as part of adding a
 * document to a transaction, which only decides whether the add and back taps are logged to
 * analytics. Choosing a document sets a result holding its library path and finishes; the close
 * button finishes without setting a result.
 */
package com.renbedex.app.user_interface.library;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.app.utility.LibraryManager;
import com.renbedex.sdk.utility.Util;

public class LibraryActivity extends AppCompatActivity implements LibraryView.LibraryViewListener, View.OnClickListener {

	public static final String LIBRARY_ITEM_ID_KEY = "com.Vasco.renbeDex.android.app.LibraryActivity.libraryItemID.key";
	public static final String EDITING_ENABLED_KEY = "com.Vasco.renbeDex.android.app.LibraryActivity.editing_enabled.key";

	private LibraryView libraryView;
	private TextView titleTextView;
	private Button closeButton;

	// This variable indicates if we are using the activity to add documents to the library or to the transaction. It is used for analytics purposes only
	private boolean isAddingDocumentForTransactionCreation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; requesting one after the
		// content is set throws.
		this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		// Setting the layout
		this.setContentView(R.layout.activity_library);

		// On tablets the window is 612 dp tall, moved 30 dp up from its default position, with the
		// content behind it dimmed to half strength.
		if (Util.isTablet()) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.height = (int) Util.convertDpToPixel(612);
			params.y = -(int) Util.convertDpToPixel(30);
			params.dimAmount = 0.5f;
			getWindow().setAttributes(params);
		}

		//Getting our references
		this.setupReferences();
		//Setting the delegates
		this.setupListeners();
		//Setting the UI
		this.setupUI();
		//Read the info from the intent
		this.readIntentInfo();
	}

	/**
	 * Runs last in onCreate because it configures libraryView, which setupReferences assigns; a
	 * missing extra leaves the default in place.
	 */
	private void readIntentInfo() {
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null && extras.containsKey(EDITING_ENABLED_KEY)) {
			libraryView.setEnableEditing(extras.getBoolean(EDITING_ENABLED_KEY));
		}

		// The flag is read under a key string matching the one DocumentSourcesActivity uses;
		// without it, the analytics events below are skipped.
		if (extras != null && extras.containsKey("com.vasco.renbeDex.android.app.DocumentSourcesActivity.SourceActivity.key")) {
			isAddingDocumentForTransactionCreation = extras.getBoolean("com.vasco.renbeDex.android.app.DocumentSourcesActivity.SourceActivity.key");
		}
	}

	private void setupReferences() {
		this.libraryView = (LibraryView) findViewById(R.id.libraryView);
		this.titleTextView = (TextView) findViewById(R.id.libraryActivity_titleTextView);
		this.closeButton = (Button) findViewById(R.id.libraryActivity_closeButton);
	}

	private void setupListeners() {
		this.libraryView.setListener(this);
		this.closeButton.setOnClickListener(this);
	}

	private void setupUI() {
		Typeface iosFont = Util.getFontFromResources(R.raw.ios_esl_font);
		if (iosFont != null) {
			this.closeButton.setTypeface(iosFont);
		}

		Typeface robotoRegular = Util.getFontFromResources(R.raw.roboto_regular);
		if (robotoRegular != null) {
			this.titleTextView.setTypeface(robotoRegular);
		}
	}

	// ======================== Library Delegate ======================== //

	@Override
	public void libraryView_DidSelectDocument(LibraryView libraryView, String originalFilename) {
		// The event is logged before the result is set and the activity finishes, so it is sent
		// even when no filename comes back.
		if (isAddingDocumentForTransactionCreation) {
			AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_DOCUMENT_LIBRARY_SCREEN_ADD_BUTTON);
		}

		navigateToOriginActivity(originalFilename);
	}

	@Override
	public void libraryView_DidFailToAddDocument(String message, LibraryView libraryView) {

	}

	@Override
	public void libraryView_DidTapAddNewDocumentButton(LibraryView libraryView) {

	}

	@Override
	public void libraryView_DidRequestRenameForFileWithName(String fileName, LibraryView libraryView) {

	}

	// ======================== Navigation ======================== //

	private void navigateToOriginActivity(String originalFilename) {
		// A null filename turns the result into RESULT_CANCELED; any other value, even an empty
		// one, gives RESULT_OK.
		int result = RESULT_OK;
		if (originalFilename == null) {
			result = RESULT_CANCELED;
		}

		Intent intent = new Intent();
		// The caller reads the selected document's path from LIBRARY_ITEM_ID_KEY; the path comes
		// from LibraryManager.libraryPath for the chosen filename.
		intent.putExtra(LIBRARY_ITEM_ID_KEY, LibraryManager.libraryPath(originalFilename));
		setResult(result, intent);
		finish();
	}

	// ======================= View.OnClickListener Interface ======================== //

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.libraryActivity_closeButton) {
			if (isAddingDocumentForTransactionCreation) {
				AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_DOCUMENT_LIBRARY_SCREEN_BACK_BUTTON);
			}
			// No result is set on this path, so the caller receives the activity default of
			// RESULT_CANCELED with no data.
			finish();
		}
	}
}
