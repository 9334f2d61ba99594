/*
 * Shows a static HTML page bundled with the app inside a WebView: onCreateView inflates the
 * layout, binds webView and only after that loads the page into it.
 */
package hk.com.drasalin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class HealthySecretFragment extends Fragment {
    private static final String TAG = "HealthySecretFragment";

    @Bind(R.id.healthy_secret_webview)
    WebView webView;

    private void initWebview() {
        webView.getSettings();
        // The android_asset file path reads from the app's bundled assets folder, so the page
        // loads without any network access.
        webView.loadUrl("file:///android_asset/service_html.html");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_healthy_secret, container, false);
        ButterKnife.bind(this, view);
        initWebview();
        return view;
    }
}
