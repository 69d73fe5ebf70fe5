package com.caltenix.cum.liuchixiang.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;

/**
 * Shows the web page of the "url" extra. "title" is the top bar's title, "top" (default true)
 * shows or hides the top bar, and a "return" extra makes back close the screen at once (back to
 * the page that opened it, e.g. registration) instead of walking the web history first.
 */
public class BaseWebActivity extends BaseActivity {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        findViewById(R.id.topBar).setVisibility(getIntent().getBooleanExtra("top", true) ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        webView = findViewById(R.id.webview_content);
        // A plain WebViewClient keeps link navigation inside this WebView, so back can walk it.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        final ProgressBar progressBar = findViewById(R.id.web_progress);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.loadUrl(OkHttp.serverUrl(getIntent().getStringExtra("url")));
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getStringExtra("return") == null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public void click(View view) {
        if (view.getId() == R.id.myFinish) {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
