package com.nm.android.msg.news.messenger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.nm.android.msg.news.messenger.ads.internal.service.AdCacheService;

public class AppActivity extends BaseActivity {
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_LOGO = "extra_logo";
    private static final String EXTRA_APP_LABEL = "extra_applabel";

    private FrameLayout adContainer;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets any Context start this screen, including the application
     * context. The logo id is stored as an extra, but onCreate reads only the URL.
     */
    public static void launch(Context context, String url, String appLabel, int logoResId) {
        Intent intent = new Intent(context, AppActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_APP_LABEL, appLabel);
        intent.putExtra(EXTRA_LOGO, logoResId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Home finishes the screen and still passes the item to super, so the base class sees it
        // too.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_app2);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final WebView webAppView = findViewById(R.id.web_app);
        adContainer = findViewById(R.id.ad_container);

        // Ad slot 36 is loaded here, shown on every onResume and released in onDestroy. All three
        // calls must use the same id.
        AdCacheService.loadAd(36);

        WebSettings webSettings = webAppView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);

            // The app cache is enabled only when a cache directory exists to hold it.
            if (getCacheDir() != null) {
                webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
                webSettings.setAppCacheEnabled(true);
            }
            webSettings.setDomStorageEnabled(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setAllowContentAccess(false);
        }
        webAppView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webAppView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Toast.makeText(AppActivity.this, "Failed to open web page", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links stay inside this WebView. Any other scheme, and a null or
                // empty URL, goes to the default handling.
                if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The URL comes only from the extra set by launch(). A start without it passes null.
        webAppView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdCacheService.showAdInContainer(36, adContainer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdCacheService.releaseAd(36);
    }


}
