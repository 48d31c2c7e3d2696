/*
 * Supplies the certificate bytes that SslConnection's connect loop asks for, one per index, from
 * two streams opened out of the app's assets. Call openCertFiles before connect. It returns this
 * so it can be chained after the constructor, or null when an asset cannot be opened.
 * installCertificate reads and closes the stream for the given index, then passes host, port and
 * certificate to SslComm.init.
 */
package com.tortebex.easylink.Transmit;

import android.content.Context;

import com.tortebex.easylink.util.ByteUtils;
import com.tortebex.easylink.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class CertFileConnection extends SslConnection {
    private final Context context;
    /**
     * Slots 0 and 1 match the loop index that connectWithCertificate passes to installCertificate.
     */
    private final InputStream[] certStreams = new InputStream[2];

    public CertFileConnection(Context context, String host, int port, int sessionTimeout) {
        super(context, host, port, sessionTimeout);
        this.context = context;
    }

    /**
     * Only the first two names are used, so fileNames needs at least two entries.
     */
    CertFileConnection openCertFiles(String[] fileNames) {
        try {
            LogUtils.i("fileName :" + fileNames);
            LogUtils.i("context :" + context);
            certStreams[0] = new BufferedInputStream(context.getAssets().open(fileNames[0]));
            certStreams[1] = new BufferedInputStream(context.getAssets().open(fileNames[1]));
            return this;
        } catch (IOException e) {
            LogUtils.i("IOException :" + e.getMessage());
            // Only the first stream can be open here: if the second open fails, certStreams[1]
            // stays null.
            closeQuietly(certStreams[0]);
            return null;
        }
    }

    /**
     * Null streams are skipped and close errors are swallowed, so cleanup never throws.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Also closes both certificate streams; the second stays unread when the first index connects.
     */
    @Override
    public void close() {
        super.close();
        closeQuietly(certStreams[0]);
        closeQuietly(certStreams[1]);
    }

    @Override
    protected int installCertificate(String host, int port, int index) {
        byte[] hostBytes = host.getBytes();
        byte[] certBytes;
        try {
            certBytes = ByteUtils.readAll(certStreams[index]);
        } catch (IOException e) {
            LogUtils.e("Error reading certificate: " + e.getMessage());
            return 1202;
        } finally {
            // The finally block closes the stream whether or not the read worked, so each index
            // can be installed only once per connection object.
            closeQuietly(certStreams[index]);
        }

        // Any nonzero result from SslComm.init becomes 1202. Only 0 lets the caller go on to
        // SslComm.connect.
        return SslComm.init(hostBytes, (short) port, certBytes) != 0
                ? 1202
                : 0;
    }
}
