// Plain stand-in for the PdfViewPager library: download callbacks.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {
    interface Listener {
        void onSuccess(String url, String destinationPath);
        void onFailure(Exception e);
        void onProgressUpdate(int progress, int total);
    }
}
