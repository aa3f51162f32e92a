/*
 * Shows the library's saved document names in a list above an add-document block, fading the list
 * in when there are files and out when there are none. Construction inflates the layout, wires the
 * add button, applies fonts, builds the adapter from LibraryManager.fileNames() and sets the
 * list's starting visibility. While the view is attached, a local broadcast rebuilds the adapter
 * and reports add failures. Touches pass through a hit test so that one LibraryCell at a time is
 * tracked as dragged. User actions go to a weakly held listener, except deletion, which this view
 * does itself.
 */
package com.renbedex.app.user_interface.library;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.app.utility.LibraryManager;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the listener for its own add button and for every cell the adapter creates, because
 * initAdapter passes itself to adapter.setListener.
 */
public class LibraryView extends FrameLayout implements LibraryCell.LibraryCellListener, View.OnClickListener {

	/**
	 * Host callbacks; each one is called only when a listener has been set and its weak referent
	 * is still alive, otherwise the event is dropped.
	 */
	public interface LibraryViewListener {
		void libraryView_DidTapAddNewDocumentButton(LibraryView vc);
		void libraryView_DidSelectDocument(LibraryView vc, String fileName);
		void libraryView_DidRequestRenameForFileWithName(String fileName, LibraryView libraryView);
		void libraryView_DidFailToAddDocument(String errorMsg, LibraryView libraryView);
	}


	// region Properties
	private final long ANIMATION_DURATION = 250;
	private TextView fileIcon;

	/**
	 * Held weakly so the view does not keep its host reachable; every call site checks both the
	 * reference and get() for null.
	 */
	private WeakReference<LibraryViewListener> listener;

	/**
	 * Replaced on each initAdapter call and left null when LibraryManager returns null; null or
	 * empty makes manageListOfFilesAnimated hide the list.
	 */
	private ArrayList<String> fileList = null;
	/**
	 * The cell currently receiving forwarded touches; reset to null on ACTION_UP, ACTION_CANCEL or
	 * a touch outside every cell.
	 */
	private LibraryCell draggedCell = null;
	private LibraryCellAdapter adapter = null;

	/**
	 * Passed to each new adapter and also decides whether the add-document block is shown.
	 */
	private boolean enableEditing = true;

	private LinearLayout addDocumentBlock;
	private ListView filesListView;
	private View addNewButton;
	private TextView addDocumentTextView;
	private TextView addNewIcon;
	private TextView hintTextView;
	// endregion


	// region constructors
	public LibraryView(Context context) {
		super(context);
		initialize(context);
	}

	public LibraryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public LibraryView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LibraryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(context);
	}
	// endregion


	// region Life cycle
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Listen for document added notifications
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(
			listUpdateReceiver, new IntentFilter("com.renbedex.sdk.createTransaction.addDocumentNotification"));

		// Analytics
		AnalyticsTracker.logScreen(AnalyticsTracker.Screen.LIBRARY_SCREEN);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Stop listening to document added notifications
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(listUpdateReceiver);
	}
	// endregion


	// region Public methods
	public void setListener(final LibraryViewListener listener) {
		this.listener = new WeakReference<>(listener);
	}

	public ArrayList<String> getFileList() { return this.fileList; }

	/**
	 * Before inflation addDocumentBlock is null, so only the adapter is rebuilt; the rebuild is
	 * needed because the flag is fixed when an adapter is created.
	 */
	public void setEnableEditing(boolean enableEditing) {
		this.enableEditing = enableEditing;
		if(addDocumentBlock != null) {
			if(!enableEditing){
				addDocumentBlock.setVisibility(View.GONE);
			}else{
				addDocumentBlock.setVisibility(View.VISIBLE);
			}
		}
		this.initAdapter();
	}
	// endregion


	// region Initialization methods
	private void initialize(Context context) {
		// In the layout editor nothing is inflated and LibraryManager is not called, so every view
		// field stays null.
		if (this.isInEditMode())
			return;

		// getReferences must run first because each later step reads the fields it fills; setupUI
		// hides the list at once and manageListOfFilesAnimated then shows it again only if files
		// exist.
		this.getReferences(context);
		this.setupListeners();
		this.setupUI();
		this.initAdapter();
		this.manageListOfFilesAnimated(false, null);
	}

	private void getReferences(Context context) {
		View view = inflate(context, R.layout.view_library, this);
		this.addDocumentBlock = ((LinearLayout)view.findViewById(R.id.libraryView_AddNewDocumentBlock));
		this.filesListView = (ListView)view.findViewById(R.id.filesListView);
		this.addNewButton = view.findViewById(R.id.libraryView_addButton);
		this.fileIcon = (TextView)view.findViewById(R.id.libraryView_fileIcon);
		this.addNewIcon = (TextView)view.findViewById(R.id.libraryView_addNewBtnIcon);
		this.addDocumentTextView = (TextView)view.findViewById(R.id.libraryView_addNewBtnTextView);
		this.hintTextView = (TextView)view.findViewById(R.id.libraryView_hintTextView);
	}

	private void setupListeners() {
		if (this.addNewButton != null) {
			this.addNewButton.setOnClickListener(this);
		}
	}

	private void setupUI() {
		Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
		if (iconFont != null) {
			if (this.addNewIcon != null)
				this.addNewIcon.setTypeface(iconFont);
			this.fileIcon.setTypeface(iconFont);
		}

		Typeface font = Util.getFontFromResources(R.raw.roboto_regular);
		if (font != null)
			if (addDocumentTextView != null) {
				addDocumentTextView.setTypeface(font);
			}
		this.hideListOfFilesAnimated(false, null);
	}

	/**
	 * If fileNames() returns null, fileList becomes null but the old adapter stays on the list, so
	 * the rows remain while manageListOfFilesAnimated hides them.
	 */
	public void initAdapter() {
		this.fileList = LibraryManager.fileNames();
		if (this.fileList == null)
			return;

		adapter = new LibraryCellAdapter(getContext(), fileList, enableEditing);
		adapter.setListener(this);
		this.filesListView.setAdapter(adapter);
	}
	// endregion


	// region List import related methods
	private void manageListOfFilesAnimated(boolean animated, @Nullable final Runnable runnable) {
		// For example, 3 files show the list and 0 files or a null list hide it, with the same
		// completion passed through either way.
		if (this.fileList != null && this.fileList.size() > 0) {
			this.showListOfFilesAnimated(animated, runnable);
		} else {
			hideListOfFilesAnimated(animated, runnable);
		}
	}

	/**
	 * When animated, alpha fades to 0 over 250 ms and INVISIBLE is set only in the end action;
	 * otherwise both happen at once. The completion runs after the view is hidden.
	 */
	private void hideListOfFilesAnimated(boolean animated, @Nullable final Runnable completion) {
		final Runnable hideRunnable = new Runnable() {
			@Override
			public void run() {
				filesListView.setAlpha(0);
				filesListView.setVisibility(View.INVISIBLE);

				if (completion != null) {
					completion.run();
				}
			}
		};

		if (animated) {
			filesListView.animate()
				.setDuration(ANIMATION_DURATION)
				.alpha(0)
				.withEndAction(hideRunnable);
		} else {
			hideRunnable.run();
		}
	}

	private void showListOfFilesAnimated(boolean animated, @Nullable final Runnable completion) {
		final Runnable showRunnable = new Runnable() {
			@Override
			public void run() {
				filesListView.setAlpha(1);

				if (completion != null) {
					completion.run();
				}
			}
		};

		// Made VISIBLE before the fade starts so the fade-in can be seen; hiding, by contrast,
		// waits for the fade to end.
		filesListView.setVisibility(View.VISIBLE);
		if (animated) {
			filesListView.animate()
				.setDuration(ANIMATION_DURATION)
				.alpha(1)
				.withEndAction(showRunnable);
		} else {
			showRunnable.run();
		}
	}
	// endregion


	// region Touch event handling overrides
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the finger moves from cell A onto cell B, A snaps back and B becomes the dragged
		// cell; leaving every cell snaps the current one back.
		View hit = hitTest(event);
		if (hit != null && hit instanceof LibraryCell) {
			if (draggedCell == null) {
				draggedCell = (LibraryCell) hit;
				draggedCell.onTouchEvent(event);
			} else if (hit == draggedCell) {
				draggedCell.onTouchEvent(event);
			} else {
				draggedCell.snapFrontViewToItsPlaceAnimated(true, null);
				draggedCell = (LibraryCell) hit;
				draggedCell.onTouchEvent(event);
			}
		} else {
			if (draggedCell != null) {
				draggedCell.snapFrontViewToItsPlaceAnimated(true, null);
				draggedCell = null;
			}
		}

		// Ending or cancelling the gesture snaps the cell back and clears it, so the next gesture
		// starts with no dragged cell.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (draggedCell != null) {
				draggedCell.snapFrontViewToItsPlaceAnimated(true, null);
			}

			draggedCell = null;
		}
		// Normal dispatch still runs after the direct forwarding, so the button and list keep
		// their own click and scroll handling.
		return super.dispatchTouchEvent(event);
	}

	@Nullable
	private View hitTest(MotionEvent event) {
		// The add button is tested first, so a touch over it is never taken as a cell.
		if (viewContainsPoint(addNewButton, event)) {
			return addNewButton;
		}

		// Only on-screen rows are tested, since getChildCount counts the list's current child
		// views.
		for (int i = 0; i < filesListView.getChildCount(); i++) {
			View v = filesListView.getChildAt(i);
			if (viewContainsPoint(v, event)) {
				return v;
			}
		}

		return null;
	}

	/**
	 * Compares raw screen coordinates with the view's screen position, with edges included: a view
	 * at x 100 and width 50 is hit for x from 100 to 150.
	 */
	private boolean viewContainsPoint(View v, MotionEvent event) {
		if (v == null){
			return false;
		}

		float x = event.getRawX();
		float y = event.getRawY();

		int[] location = new int[2];
		v.getLocationOnScreen(location);

		int w = v.getWidth();
		int h = v.getHeight();
		boolean hit = true;

		if (x < location[0]) hit = false;
		else if (x > location[0] + w) hit = false;
		if (y < location[1]) hit = false;
		else if (y > location[1] + h) hit = false;

		return hit;
	}
	// endregion


	// region View.OnClickListener implementation
	@Override
	public void onClick(View v) {
		// Only the add button's id triggers an action; clicks from other views do nothing.
		if (v.getId() == R.id.libraryView_addButton) {
			addDocumentButtonAction();
		}
	}
	// endregion


	// region Event Handlers
	public void addDocumentButtonAction() {
		// The analytics event is logged even when no listener is alive.
		if (this.listener != null && this.listener.get() != null) {
			this.listener.get().libraryView_DidTapAddNewDocumentButton(this);
		}

		// Analytics
		AnalyticsTracker.logEvent(AnalyticsTracker.Event.LIBRARY_ADD_NEW_DOCUMENT_BUTTON);
	}

	public void selectDocumentButtonAction(String name) {
		if (this.listener != null && this.listener.get() != null) {
			this.listener.get().libraryView_DidSelectDocument(this, name);
		}
	}
	//endregion


	// region LibraryCell.LibraryCellListener implementation
	@Override
	public void didTapDeleteButton(String name, LibraryCell cell) {
		// Deletes from storage first, then removes the name from fileList and notifies the
		// adapter; when the last file goes, size 0 makes the list fade out.
		LibraryManager.deleteFileFromLibrary(name);
		fileList.remove(name);
		adapter.notifyDataSetChanged();
		manageListOfFilesAnimated(true, null);

		// Analytics
		AnalyticsTracker.logEvent(AnalyticsTracker.Event.LIBRARY_DELETE_DOCUMENT_BUTTON);
	}

	@Override
	public void didTapRenameButton(String name, LibraryCell cell) {
		// Nothing is renamed here; the host receives the name and does the rename.
		if (this.listener != null && this.listener.get() != null) {
			this.listener.get().libraryView_DidRequestRenameForFileWithName(name, this);
		}

		// Analytics
		AnalyticsTracker.logEvent(AnalyticsTracker.Event.LIBRARY_EDIT_DOCUMENT_BUTTON);
	}

	@Override
	public void didSelectFile(String name, LibraryCell cell) {
		// A cell tap takes the same path as a direct call to selectDocumentButtonAction.
		this.selectDocumentButtonAction(name);
	}
	// endregion


	// region Broadcast Receivers
	private BroadcastReceiver listUpdateReceiver = new BroadcastReceiver() {
		// The adapter is rebuilt on every notification, and a second time when the error key is
		// present; list visibility is checked last, with animation, against the newest fileList.
		@Override
		public void onReceive(Context context, Intent intent) {
			//Update the list
			initAdapter();

			//Check for error from intent
			Bundle extra = intent.getExtras();
			// The message string is passed on as read from the extras, so the listener may receive
			// null if the key maps to null.
			if(extra != null && extra.containsKey("com.vasco.renbeDex.SDK.Error.ESL_ERROR_MSG_KEY")) {
				String errorMsg = extra.getString("com.vasco.renbeDex.SDK.Error.ESL_ERROR_MSG_KEY");
				//We failed to add doc
				if (listener != null && listener.get() != null) {
					listener.get().libraryView_DidFailToAddDocument(errorMsg, LibraryView.this);
				}

				//Update the list
				initAdapter();
			}

			//Update the animation
			manageListOfFilesAnimated(true, null);
		}
	};
	// endregion
}
