/*
 * A single-choice list picker shown as an in-layout panel, with a close button and a menu overlay
 * offering to unselect everything. setupWithItems installs the strings and the starting index. The
 * adapter reads the selection back through isItemSelected. Tapping a row toggles selectedItemIndex
 * and reports the chosen string, or null, with the stored field and request ID. The menu is a dark
 * cover plus a scaled panel: showing fades the cover in and then pops the panel, while hiding
 * fades both and then makes the cover invisible. setupWithItems must be called before the unselect
 * action, because listAdapter is only created there.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

@Keep
public class InputFromListDialog extends LinearLayout implements AdapterView.OnItemClickListener, ListInputAdapter.ListInputAdapterListener,View.OnClickListener{

    @Keep public interface InputFromListDialogListener {
        /**
         * item is null when the tap cleared the selection.
         */
        void userDidSelectItemFromList(@Nullable String item, @Nullable Field correctlyField, @Nullable String requestID);
        void userDidTapCloseButton(@Nullable Field correctlyField, @Nullable String requestID);
    }

    //UI
    private ListView itemsListView;
    private Button menuButton,closeButton,unselectAll;
    private View rootView;
    private TextView clearIcon;
    private LinearLayout darkCover;
    private FrameLayout menuView;


    //Animations
    private final long ANIMATION_DURATION = 200;


    //Data and delegates
    @Nullable private Field correspondingField;
    @Nullable private String requestID;
    /**
     * Null means nothing is selected; otherwise it is a position in items.
     */
    @Nullable private Integer selectedItemIndex;
    private ArrayList<String> items;
    private ListInputAdapter listAdapter;
    private InputFromListDialogListener listener;


    public InputFromListDialog(Context context) {
        super(context);
        initialize(context);
    }

    public InputFromListDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public InputFromListDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InputFromListDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }


    public void setListener(InputFromListDialogListener listener) {
        this.listener = listener;
    }


    //Set related field and request ID
    public void setCorresponingField(@Nullable Field corresponingField) {
        this.correspondingField = corresponingField;
    }
    public void setRequestID(@Nullable String requestID) {
        this.requestID = requestID;
    }

    //Get item
    @Nullable
    public Integer getSelectedItemIndex() {
        return selectedItemIndex;
    }

    //setup items
    public void setupWithItems(ArrayList<String> itemsArray,@Nullable Integer selectedIndex) {
        // Selection and items are replaced together and a new adapter is built, so the old adapter
        // and its state are dropped.
        this.selectedItemIndex = selectedIndex;
        this.items = itemsArray;

        listAdapter = new ListInputAdapter(getContext(), itemsArray, this);
        itemsListView.setAdapter(listAdapter);
    }

    private void initialize(Context context) {
        if (isInEditMode()) return; //for layout designer

        //Setup items
        this.items = new ArrayList<>();

        //Inflate the content
        rootView = inflate(context, R.layout.view_dialog_list_input, this);

        getReferences();

        setupListeners();

        setupUI();

        // Puts the overlay into its hidden state (cover invisible, panel transparent at 0.9
        // scale), which showMenuAnimated then animates from.
        hideMenuAnimated(false, null);

    }

    private void getReferences() {
        //Get references
        closeButton = rootView.findViewById(R.id.DialogListCloseButton);
        menuButton = rootView.findViewById(R.id.DialogListMenuButton);
        itemsListView = rootView.findViewById(R.id.DialogList_ListView);
        unselectAll = rootView.findViewById(R.id.DialogList_UnselectAllButton);
        darkCover = rootView.findViewById(R.id.DialogList_DarkCover);
        menuView = rootView.findViewById(R.id.DialogList_MenuView);
        clearIcon = rootView.findViewById(R.id.DialogList_ClearIcon);
    }

    private void setupListeners() {
        itemsListView.setOnItemClickListener(this);
        menuButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        unselectAll.setOnClickListener(this);
        darkCover.setOnClickListener(this);
    }

    private void setupUI() {
        Typeface fontTypeface = Util.getFontFromResources(R.raw.ios_esl_font);

        // Buttons use glyphs from the icon font when it loads; otherwise they wrap their content
        // and show localized words from ButtonIcon.toString.
        if (fontTypeface != null) {
            closeButton.setTypeface(fontTypeface);
            menuButton.setTypeface(fontTypeface);

            closeButton.setText(ButtonIcon.CLOSE.getIcon());
            menuButton.setText(ButtonIcon.MENU.getIcon());

            //Clear button
            clearIcon.setTypeface(fontTypeface);
            clearIcon.setText(ButtonIcon.CLOSE.getIcon());
        } else {
            //Manually adjust layout
            closeButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            menuButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

            closeButton.setText(ButtonIcon.CLOSE.toString());
            menuButton.setText(ButtonIcon.MENU.toString());

            clearIcon.setText(ButtonIcon.CLOSE.toString());
        }

        if (Util.isTablet()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemsListView.getLayoutParams();
            // On tablets the list gets an extra 18dp left margin.
            params.leftMargin = (int) Util.convertDpToPixel(18);
        }
    }

    private void showMenuAnimated(boolean animated,@Nullable final Runnable completion) {
        // The cover is partly see-through on tablets (0.6) and fully opaque (1.0) elsewhere.
        final float darkCoverAlpha = Util.isTablet() ? (float).6 : (float)1.0;

        final Runnable showWithoutAnimation = new Runnable() {
            public void run() {
                darkCover.setAlpha(darkCoverAlpha);
                menuView.setAlpha( 1);
                menuView.setScaleY( 1);
                menuView.setScaleX( 1);

                if (completion != null) {
                    completion.run();
                }
            }
        };


        // The cover must become visible before its alpha animates, since hiding left it invisible.
        darkCover.setVisibility(VISIBLE);

        if (animated) {
            // The steps run one after another: the cover fades in first, and only when it finishes
            // does the panel fade and scale to full size.
            darkCover.animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha(darkCoverAlpha)
                    .withEndAction(new Runnable() {
                        public void run() {
                            //Animated properties
                            menuView.animate()
                                    .setDuration(ANIMATION_DURATION)
                                    .alpha(1)
                                    .scaleX(1)
                                    .scaleY(1)
                                    .withEndAction(showWithoutAnimation);
                        }
                    });
        } else {
            showWithoutAnimation.run();
        }
    }

    private void hideMenuAnimated(boolean animated,@Nullable final Runnable completion) {
        Runnable hideWithoutAnimation = new Runnable() {
            public void run() {
                darkCover.setAlpha( 0);
                menuView.setAlpha( 0);
                menuView.setScaleY( 0.9f);
                menuView.setScaleX( 0.9f);
                // Being invisible stops the cover from taking taps meant for the list once the
                // menu is closed.
                darkCover.setVisibility(INVISIBLE);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            // The panel and the cover animate at the same time; only the cover's end action
            // finishes the hide.
            menuView.animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha( 0)
                    .scaleX( 0.9f)
                    .scaleY( 0.9f);

            darkCover.animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha( 0)
                    .withEndAction(hideWithoutAnimation);
        } else {
            hideWithoutAnimation.run();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Tapping the selected row clears it; tapping any other row selects it. For example, with
        // row 2 selected, tapping 2 gives null and tapping 4 gives items.get(4).
        boolean itemIsSelected = isItemSelected(position);

        //Get selected item index
        if (itemIsSelected) {
            selectedItemIndex = null;
        } else {
            selectedItemIndex = position;
        }

        //Get selected item
        String selectedItem = null;
        if (selectedItemIndex != null) {
            selectedItem = items.get(selectedItemIndex);
        }

        // Rebinds rows so the adapter, through isItemSelected, redraws the old and new selection.
        listAdapter.notifyDataSetChanged();

        if (listener != null) {
            listener.userDidSelectItemFromList(selectedItem, correspondingField, requestID);
        }
    }

    @Override
    public boolean isItemSelected(int itemIndex) {
        // The Integer is unboxed for the comparison only after the null check, so an empty
        // selection returns false.
        return (selectedItemIndex != null && selectedItemIndex == itemIndex);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.DialogListCloseButton) {
            if (listener != null) {
                listener.userDidTapCloseButton(correspondingField,requestID);
            }
        } else if (v.getId() == R.id.DialogListMenuButton) {
            showMenuAnimated(true,null);
        } else if (v.getId() == R.id.DialogList_UnselectAllButton) {
            // The listener is told about the cleared selection only on tablets; on other devices
            // only the list and the menu update.
            selectedItemIndex = null;
            listAdapter.notifyDataSetChanged();

            hideMenuAnimated(true,null);

            if (Util.isTablet()) {

                if (listener != null) {

                    listener.userDidSelectItemFromList(null, correspondingField, requestID);
                }
            }

        } else if (v.getId() == R.id.DialogList_DarkCover) {
            // A tap on the dark area outside the panel closes the menu without changing the
            // selection.
            hideMenuAnimated(true,null);
        }
    }

    /**
     * Each button has two labels: getIcon gives a glyph for the icon font, and toString gives
     * localized text used when that font is missing.
     */
    @Keep private enum ButtonIcon {

        CLOSE,
        MENU;

        public String getIcon() {
            switch (this) {
                case CLOSE:
                    return "D";
                case MENU:
                    return "1";
            }
            return "";
        }


        @Override
        public String toString() {
            switch (this) {
                case CLOSE:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Close);
                case MENU:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.More);
            }
            return "";
        }
    }
}
