/*
 * Shows a page whose URL arrives in the launching intent under URL_STRING, in a zoomable WebView
 * that fits the page to the screen. The screen stays registered on the event bus only while it is
 * resumed.
 */
package hk.com.drasalin.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.utils.Util;

public class ComicActivity extends BaseActivity {


    /**
     * Intent extra key that callers must set to the URL to load.
     */
    public static final String URL_STRING = "URL_STRING";
    @Bind(R.id.comic_view)
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic);

        String url = this.getIntent().getStringExtra(URL_STRING);

        ButterKnife.bind(this);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // Wide viewport together with overview mode zooms the page out to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

    }

    @Override
    public void onPause() {
        super.onPause();

        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause.
        Util.getEventBus().register(this);

    }
}
