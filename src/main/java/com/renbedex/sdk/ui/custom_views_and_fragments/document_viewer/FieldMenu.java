/*
 * Pops up a small list of actions next to a form field and reports which action was tapped.
 * setCorresponidngField builds a FieldMenuAdapter from the field type's menu items, and
 * onItemClick maps the tapped row back through that same array, so the row order and the lookup
 * agree. buildInAnimated fades and scales the view in from 0.9 and starts a four-second countdown
 * that calls buildOutAnimated, which fades the view back out and hides it. Both report completion
 * to the listener when one is set. getListHeightInPixels and getMinWidthNeeded let a host size the
 * popup before showing it.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

public class FieldMenu extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * Callbacks to the host; each one receives this menu, so one listener can serve several menus.
     */
    interface FieldMenuListener {
        void userDidTapMenuItemForField(FieldMenu fieldMenu, Field field, FieldMenuItem fieldMenuItem);
        void buildInAnimationFinished(FieldMenu fieldMenu);
        void buildOutAnimationFinished(FieldMenu fieldMenu);
    }

    /**
     * Actions a menu row can offer; each constant supplies a localized label through toString and
     * a glyph for the icon font through getIconString.
     */
    public enum FieldMenuItem {
        CLICK_TO_SIGN {
            public String toString() {
                // Reads the label from RenbeDex's application context on every call, so that
                // context must be available whenever a label is shown or measured.
                return RenbeDex.getApplicationContext().getResources().getString(R.string.ClickToSign);
            }
            public String getIconString() {
                return "4";
            }
        },
        CAPTURE_SIGNATURE {
            public String toString() {
                return RenbeDex.getApplicationContext().getResources().getString(R.string.CaptureSignature);
            }
            public String getIconString() {
                return "4";
            }
        },
        CLICK_TO_INITIAL {
            public String toString() {
                return RenbeDex.getApplicationContext().getResources().getString(R.string.ClickToInitial);
            }
            public String getIconString() {
                return "4";
            }
        },
        SETTINGS {
            public String toString() {
                return RenbeDex.getApplicationContext().getResources().getString(R.string.Settings);
            }
            public String getIconString() {
                return "S";
            }
        },
        DELETE {
            public String toString() {
                return RenbeDex.getApplicationContext().getResources().getString(R.string.Delete);
            }
            public String getIconString() {
                return "D";
            }
        };

        /**
         * Each constant returns a one-character string that FieldMenuAdapter draws in the icon
         * font; the three signing actions share the same one.
         */
        public abstract String getIconString();
    }

    View rootView;
    ListView menuItemsListView;
    Field corresponidngField;

    private FieldMenuListener listener;
    /**
     * Length of both the show and hide animations, in milliseconds.
     */
    private final long animationDuration = 250L;
    /**
     * Time in milliseconds from buildInAnimated until the menu hides itself.
     */
    private final long autohideDuration = 4000L;
    private CountDownTimer timer;

    public FieldMenu(Context context) {
        super(context);
        initialize(context);
    }

    public FieldMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FieldMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public FieldMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Builds the menu for a field and starts it hiding at once; no listener is set at this point,
     * so the end of that hide is not reported.
     */
    public FieldMenu(Context context, Field field) {
        super(context);
        initialize(context);
        setCorresponidngField(field);
        buildOutAnimated(true);
    }

    public void setListener(FieldMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the list adapter, so the rows always follow the field's current type.
     */
    public void setCorresponidngField(Field field) {
        this.corresponidngField = field;
        setupAdapter();
    }

    public Field getCorresponidngField() {
        return corresponidngField;
    }

    public float getListHeightInPixels() {
        // Converts the dp height from getListHeightInDp to screen pixels.
        return Util.convertDpToPixel(getListHeightInDp());
    }

    public float getListHeightInDp() {
        if (corresponidngField == null)
            return 0;

        // Each row counts 48 dp and 2 dp are added on top, so three menu items give 48 * 3 + 2 =
        // 146 dp. Without a field the height is 0.
        float rowHeightInDp = 48; // height of one menu row
        int menuItemsCount = corresponidngField.getFieldType().getMenuItems().length;
        return (rowHeightInDp * menuItemsCount) + 2;
    }

    public float getMinWidthNeeded() {
        if (corresponidngField == null)
            return 0;

        //We need to run through all the elements of the list and check which one has the greatest length. Then we calculate from the length of this string with the font size of text elements.
        FieldMenuItem[] menuItems = corresponidngField.getFieldType().getMenuItems();

        String longestString = "";

        for (FieldMenuItem menuItem : menuItems) {
            // Picks the label with the most characters; the strict comparison keeps the earlier
            // item when two are equally long.
            if (menuItem.toString().length() > longestString.length())
                longestString = menuItem.toString();
        }

        Paint paint = new Paint();

        Typeface textFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (textFont != null)
            paint.setTypeface(textFont);

        // The label is measured at size 16 in the roboto_regular face that the rows also use, when
        // that font loads.
        paint.setTextSize(16f);

        Rect boundingRect = new Rect();

        paint.getTextBounds(longestString, 0, longestString.length(), boundingRect);

        float approximateFieldMenuWidth = boundingRect.width();

        // fixed extra width added around the text
        approximateFieldMenuWidth += 16;
        approximateFieldMenuWidth += 16;
        approximateFieldMenuWidth += 18;
        approximateFieldMenuWidth += 16;

        // The four additions add 66 in total, so a label whose bounds are 100 wide gives 166, and
        // that sum is converted as a dp value to pixels.
        approximateFieldMenuWidth = Util.convertDpToPixel(approximateFieldMenuWidth);

        return approximateFieldMenuWidth;
    }

    private void initialize(Context context) {
        if (isInEditMode())
            return;

        rootView = inflate(context, R.layout.field_menu, this);
        menuItemsListView = (ListView) rootView.findViewById(R.id.menuItemsListView);
        // Row taps come back to this view's onItemClick.
        menuItemsListView.setOnItemClickListener(this);
    }

    private void setupAdapter() {
        if (corresponidngField == null)
            return;

        FieldMenuItem[] menuItems = corresponidngField.getFieldType().getMenuItems();
        FieldMenuAdapter adapter = new FieldMenuAdapter(getContext(), menuItems);

        menuItemsListView.setAdapter(adapter);
    }

    private void startTimer() {
        // The one-second ticks do nothing; only onFinish matters, and it hides the menu once 4000
        // ms have passed.
        timer = new CountDownTimer(autohideDuration, 1000) {
            @Override
            public void onTick(long l) {  }

            @Override
            public void onFinish() {
                buildOutAnimated(true);
            }
        };

        timer.start();
    }

    public void buildInAnimated(boolean animated) {
        // The auto-hide countdown starts as soon as the menu is shown, before the animation runs.
        startTimer();

        if (animated) {
            // Starts transparent and at 90% size, so the menu appears to grow in.
            setAlpha(0f);
            setScaleX(0.9f);
            setScaleY(0.9f);

            this.setVisibility(VISIBLE);

            animate().setDuration(animationDuration).alpha(1f).scaleX(1f).scaleY(1f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The final values are set again at the end so the view rests exactly at full
                    // opacity and size.
                    setAlpha(1f);
                    setScaleX(1f);
                    setScaleY(1f);

                    if (listener != null)
                        listener.buildInAnimationFinished(FieldMenu.this);
                }
            });
        }
        else {
            // Without animation the end state is applied at once, and the listener is called
            // before this method returns.
            this.setVisibility(VISIBLE);
            this.setAlpha(1f);
            this.setScaleX(1f);
            this.setScaleY(1f);

            if (listener != null)
                listener.buildInAnimationFinished(this);
        }
    }

    public void buildOutAnimated(boolean animated) {
        if (animated) {
            animate().setDuration(animationDuration).alpha(0f).scaleX(0.9f).scaleY(0.9f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setAlpha(0f);
                    setScaleX(0.9f);
                    setScaleY(0.9f);

                    // The view is hidden only after the fade finishes, so the fade stays visible.
                    setVisibility(INVISIBLE);

                    if (listener != null)
                        listener.buildOutAnimationFinished(FieldMenu.this);
                }
            });
        }
        else {
            this.setVisibility(VISIBLE);
            this.setAlpha(0f);
            this.setScaleX(0.9f);
            this.setScaleY(0.9f);

            if (listener != null)
                listener.buildOutAnimationFinished(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // position indexes the same array the adapter was built from, so it maps straight to
            // the tapped action.
            FieldMenuItem menuItem = corresponidngField.getFieldType().getMenuItems()[position];
            listener.userDidTapMenuItemForField(this, corresponidngField, menuItem);
        }
    }
}
