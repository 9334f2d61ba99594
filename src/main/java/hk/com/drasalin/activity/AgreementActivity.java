/*
 * Shows the terms page in a web view and picks the page file from the current language setting;
 * both the on-screen back button and system Back just finish the activity.
 */
package hk.com.drasalin.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.R;
import hk.com.drasalin.utils.Util;

public class AgreementActivity extends BaseActivity {

    @Bind(R.id.agreement_view)
    WebView webView;

    String fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        ButterKnife.bind(this);

        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        // Wide viewport together with overview mode makes the page fit the screen width when it
        // first loads.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        fileName = getFileName();
        // Load the terms page for the current language
        webView.loadUrl("https://terms-host.example/download/" + fileName);
    }

    public String getFileName() {
        // 0 maps to terms_zh_cn.html, 1 maps to terms_zh_tw.html, and any other value, such as 2
        // or -1, falls back to terms_en.html.
        int lang = Util.getCurrentLanguage();
        switch (lang) {
            case 0:
                return "terms_zh_cn.html";
            case 1:
                return "terms_zh_tw.html";
            default:
                return "terms_en.html";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Util.getEventBus().unregister(this);
    }

    @OnClick(R.id.back_button)
    public void onBackClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
