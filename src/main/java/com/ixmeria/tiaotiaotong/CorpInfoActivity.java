package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows the company page whose address comes in the APP_CARGO_COM_HTM extra. The help and
 * weather screens show their own pages the same way.
 */
public class CorpInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        ((WebView) findViewById(R.id.webView)).loadUrl(getPageUrl());

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("APP_CARGO_COM_HTM");
    }
}
