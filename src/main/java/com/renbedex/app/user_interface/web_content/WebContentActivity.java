package com.renbedex.app.user_interface.web_content;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.app.R;

/**
 * Shows the web page whose URL it is started with, under the title it is started with, and closes
 * on the close button or back.
 */
public class WebContentActivity extends AppCompatActivity implements WebContentView.WebContentViewListener {

    public static final String URL_KEY = "com.renbeDex.android.app.WebContentActivity.url.key";
    public static final String TITLE_KEY = "com.renbeDex.android.app.WebContentActivity.title.key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);

        WebContentView webContentView = (WebContentView) findViewById(R.id.webContentActivity_webContentView);
        webContentView.setListener(this);
        webContentView.showPage(getIntent().getStringExtra(TITLE_KEY), getIntent().getStringExtra(URL_KEY));
    }

    @Override
    public void webContentView_onCloseButtonTapped(WebContentView webContentView) {
        finish();
    }
}
