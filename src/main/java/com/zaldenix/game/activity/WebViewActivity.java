/*
 * Hosts one web page: onCreate inflates the layout by resource name and wires a close button that
 * finishes the activity. It then installs a WebViewClient that drives the loading and failure
 * views, and only after that starts the load with the intent's URL.
 */
package com.zaldenix.game.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldenix.game.util.Utils;

/**
 * Shows the page named by the intent extra "url". The progress bar hides when the page has
 * loaded; a main-frame load error hides the page and shows the failure text.
 */
public class WebViewActivity extends Activity {

    private WebView mWebView;
    private ProgressBar mLoadingPb;
    private TextView mLoadFailureTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime, so these names must exist as
        // resources in this context's package.
        setContentView(Utils.getLayoutId(this, "activity_webview"));

        mWebView = (WebView) findViewById(Utils.getViewId(this, "wv_web"));
        mLoadingPb = (ProgressBar) findViewById(Utils.getViewId(this, "pb_web_loading"));
        mLoadFailureTv = (TextView) findViewById(Utils.getViewId(this, "tv_load_failure"));

        findViewById(Utils.getViewId(this, "iv_close_toolbar")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mLoadingPb.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources such as images are ignored; only a failed page itself
                // swaps the web view for the failure text.
                if (request.isForMainFrame()) {
                    mLoadingPb.setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);
                    mLoadFailureTv.setVisibility(View.VISIBLE);
                }
            }
        });
        // Loading starts after the client is set, so the first page's callbacks reach it.
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
