package com.quatezo.powerupfpv.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Passes a stream through and reports, as it is read, the bytes read so far as a text in MB
 * ("0.50 / 2.00 MB") and as a percent of total. A report is made only when the text or the
 * percent changes.
 */
public class ProgressInputStream extends FilterInputStream {

    private static final double BYTES_PER_MB = 1024 * 1024;

    private final long total;
    private final ProgressInputStreamCallback callback;
    private long bytesRead;
    private String lastMessage;
    private int lastPercent = -1;

    public ProgressInputStream(InputStream in, long total, ProgressInputStreamCallback callback) {
        super(in);
        this.total = total;
        this.callback = callback;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            progressed(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = super.read(buffer, offset, length);
        if (n > 0) {
            progressed(n);
        }
        return n;
    }

    private void progressed(int n) {
        bytesRead += n;
        // An empty or unknown total counts as done, never as a division by zero.
        int percent = total > 0 ? (int) Math.min(100, bytesRead * 100 / total) : 100;
        String message = String.format(Locale.getDefault(), "%.2f / %.2f MB",
                bytesRead / BYTES_PER_MB, total / BYTES_PER_MB);
        if (percent != lastPercent || !message.equals(lastMessage)) {
            lastPercent = percent;
            lastMessage = message;
            callback.onProgress(message, percent);
        }
    }
}
