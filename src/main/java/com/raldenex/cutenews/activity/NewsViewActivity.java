package com.raldenex.cutenews.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldenex.cutenews.R;

/**
 * Detail screen: shows the news page whose link MainActivity passes in the "url" extra.
 */
public class NewsViewActivity extends BaseActivity {

    @Override
    public String screenName() {
        return "News View Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing "url" extra: getStringExtra gives null and that is what loadUrl receives.
        // MainActivity sets the extra when a news row is tapped.
        setContentView(R.layout.activity_news_view);

        WebView webView = (WebView) findViewById(R.id.webView);
        // Keeps the page and its redirects in this WebView instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
