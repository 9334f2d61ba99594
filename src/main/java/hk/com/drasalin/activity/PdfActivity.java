/*
 * Shows a PDF downloaded from the URL passed in the URL_STRING extra. onCreate shows a spinner and
 * creates a RemotePDFViewPager with the activity as its listener, and the pager reports the
 * download outcome through the callbacks below. On success the pager gets an adapter over the file
 * and is added to the layout. On failure the spinner is hidden and a network error toast appears.
 */
package hk.com.drasalin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import hk.com.drasalin.R;

public class PdfActivity extends BaseActivity implements DownloadFile.Listener {

    public static final String URL_STRING = "URL_STRING";

    private PDFPagerAdapter pdfPagerAdapter;
    private LinearLayout pdfLayout;
    private String url;
    private RemotePDFViewPager remotePDFViewPager;
    private ProgressBar progressBar;

    /**
     * The pager joins the layout only after a successful download, so until then the screen shows
     * just the progress bar.
     */
    private void updateLayout() {

        pdfLayout.addView(remotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        pdfLayout = findViewById(R.id.pdf_layout);
        String url = getIntent().getStringExtra(URL_STRING);
        remotePDFViewPager = new RemotePDFViewPager(this, url, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still null if the download never succeeded, because the adapter is created only in
        // onSuccess.
        if (pdfPagerAdapter != null) {
            pdfPagerAdapter.close();
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // The adapter opens the downloaded file by the name taken from the end of the URL.
        pdfPagerAdapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(pdfPagerAdapter);
        updateLayout();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Exception e) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.default_network_error_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }
}
