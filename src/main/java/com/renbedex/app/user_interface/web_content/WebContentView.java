/*
 * Shows a title bar with a close button above a WebView, all inflated from one layout into this
 * vertical LinearLayout when the view is built. The host calls showPage to fill the title and
 * start loading, and sets a listener that is told when the close button is tapped. The view holds
 * that listener only weakly.
 */
package com.renbedex.app.user_interface.web_content;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

/**
 * A web page under a title bar with a close button. Links open inside the page; the close button
 * is reported to the listener.
 */
public class WebContentView extends LinearLayout implements View.OnClickListener {

    public interface WebContentViewListener {
        void webContentView_onCloseButtonTapped(WebContentView webContentView);
    }

    /**
     * Weak, so the view does not keep the listener alive; the caller must hold its own reference
     * or taps are quietly dropped.
     */
    private WeakReference<WebContentViewListener> listener;
    private Button closeButton;
    private TextView titleTextView;
    private WebView webView;

    public WebContentView(Context context) {
        super(context);
        initialize(context);
    }

    public WebContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public WebContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public void setListener(WebContentViewListener listener) {
        // Passing null stores a reference whose get() is null, which onClick treats the same as
        // having no listener.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Shows the title and loads the page at url.
     */
    public void showPage(@Nullable String title, String url) {
        titleTextView.setText(title);
        webView.loadUrl(url);
    }

    private void initialize(Context context) {
        // In the layout editor nothing is inflated, so the fields stay null there.
        if (isInEditMode()) {
            return;
        }

        setOrientation(VERTICAL);
        // With this view as the root, the layout's children are attached here and this view is
        // returned, so the lookups below search its children.
        View view = inflate(context, R.layout.view_web_content, this);
        closeButton = (Button) view.findViewById(R.id.webContentView_closeButton);
        titleTextView = (TextView) view.findViewById(R.id.webContentView_titleTextView);
        webView = (WebView) view.findViewById(R.id.webContentView_webView);

        closeButton.setOnClickListener(this);
        // A plain WebViewClient keeps tapped links loading in this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());

        Typeface font = Util.getFontFromResources(R.raw.roboto_regular);
        if (font != null) {
            titleTextView.setTypeface(font);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.webContentView_closeButton && listener != null && listener.get() != null) {
            listener.get().webContentView_onCloseButtonTapped(this);
        }
    }
}
