// Plain stand-in for the PdfViewPager library: file name helper.
package es.voghdev.pdfviewpager.library.util;

public class FileUtil {
    /** The part of the URL after its last '/'. */
    public static String extractFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
