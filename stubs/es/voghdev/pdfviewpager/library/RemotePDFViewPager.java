// Plain stand-in for the PdfViewPager library: a ViewPager that downloads the PDF at a URL into the cache
// directory (under the URL's file name) and reports to the listener on the main thread.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

public class RemotePDFViewPager extends ViewPager {
    public RemotePDFViewPager(Context context, final String url, final DownloadFile.Listener listener) {
        super(context);
        final Handler main = new Handler(Looper.getMainLooper());
        final File dest = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(url));
        new Thread(() -> {
            try {
                URLConnection conn = new URL(url).openConnection();
                int total = conn.getContentLength(), done = 0, n;
                byte[] buf = new byte[8192];
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        final int progress = done += n;
                        main.post(() -> listener.onProgressUpdate(progress, total));
                    }
                }
                main.post(() -> listener.onSuccess(url, dest.getAbsolutePath()));
            } catch (Exception e) {
                main.post(() -> listener.onFailure(e));
            }
        }).start();
    }
}
