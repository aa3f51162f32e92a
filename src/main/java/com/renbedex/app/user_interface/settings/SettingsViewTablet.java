/*
 * Wraps the tabbed settings view for tablets, adding a title bar and a close button above a
 * SettingsViewPhone embedded in its layout. Every constructor calls initialize, which inflates the
 * layout, wires the close button and applies fonts. A close tap is forwarded to a weakly held
 * listener. Fingerprint helper lookups are passed through to the embedded view.
 */
package com.renbedex.app.user_interface.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.app.utility.FingerPrintHelper;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

public class SettingsViewTablet extends LinearLayout implements View.OnClickListener {
    private TextView titleTextView;
    private Button closeButton;
    /**
     * Found in the inflated layout by id; it runs its own initialization when inflated.
     */
    private SettingsViewPhone settingsViewPhone;
    /**
     * Null until setListener is called. Close taps before that, or after the listener is
     * collected, do nothing.
     */
    private WeakReference<SettingsViewTabletListener> listener;

    public SettingsViewTablet(Context context) {
        super(context);
        initialize(context);
    }

    public SettingsViewTablet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SettingsViewTablet(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingsViewTablet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public interface SettingsViewTabletListener {
        void settingsViewTablet_closeButtonAction(SettingsViewTablet dismissableView);

    }

    @Nullable
    public FingerPrintHelper getFingerprintHelperFromGeneralSettingsView(){
        // Null in the layout editor, where nothing is inflated, or when the general settings page
        // has not been created yet.
        if(settingsViewPhone == null) return null;

        return  settingsViewPhone.getFingerprintHelperFromGeneralSettingsView();
    }


    public void setListener(SettingsViewTabletListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void initialize(Context context) {
        if (isInEditMode()) return;
        getReferences(context);
        setupListeners();
        setupUI();
    }

    public void getReferences(Context context) {
        View view = inflate(context, R.layout.view_settings_tablet, this);
        titleTextView = (TextView) view.findViewById(R.id.settingsViewTablet_titleTextView);
        closeButton = (Button) view.findViewById(R.id.settingsViewTablet_closeButton);
        settingsViewPhone = (SettingsViewPhone) view.findViewById(R.id.settingsViewTablet_container);
    }

    public void setupListeners() {
        closeButton.setOnClickListener(this);
    }

    public void setupUI() {
        // Each font is applied only if it loaded. Otherwise the label keeps its default typeface.
        Typeface iosFont = Util.getFontFromResources(R.raw.ios_esl_font);

        if (iosFont != null) {
            closeButton.setTypeface(iosFont);
        }

        Typeface roboto = Util.getFontFromResources(R.raw.roboto_regular);

        if (roboto != null) {
            titleTextView.setTypeface(roboto);
        }
    }

    @Override
    public void onClick(View view) {
        // Checks the id even though the close button is the only view using this handler.
        if (view.getId() == R.id.settingsViewTablet_closeButton) {
            if (listener != null && listener.get() != null) {
                listener.get().settingsViewTablet_closeButtonAction(this);
            }
        }
    }

}
