/*
 * Opens a URL in a WebView with a toolbar title. openActivity packs both into the "url" and
 * "title" extras that onCreate reads back, so the two key strings must match.
 */
package com.ixvofen.pinreel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixvofen.pinreel.R;

/**
 * A web page (terms, help, guides) inside the app, with its title in the toolbar.
 */
public class WebActivity extends AppCompatActivity {

    public static void openActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow closes the screen outright rather than stepping back through
                // the page history.
                finish();
            }
        });
        WebView webView = findViewById(R.id.webView);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The URL extra is loaded exactly as given.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
