/*
 * An InputStream wrapper whose skip keeps going until the requested count has been skipped or the
 * stream ends.
 */
package com.ralnelio.imageloader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlushedInputStream extends FilterInputStream {
    public FlushedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public long skip(long nbytes) throws IOException {

        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < nbytes) {

            long bytesSkipped = in.skip(nbytes - totalBytesSkipped);

            // When the wrapped skip makes no progress, one byte is read to tell the end of the
            // stream apart from a temporary stall.
            if (bytesSkipped == 0L) {
                int b = read();
                if (b < 0) {
                    break;  // we reached EOF
                } else {
                    bytesSkipped = 1; // we read one byte
                }
            }

            totalBytesSkipped += bytesSkipped;

        }
        return totalBytesSkipped;
    }
}
