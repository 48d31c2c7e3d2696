/*
 * Keeps a single process-wide TLS connection in static fields. init must run first: it builds a
 * context whose trust store holds only the supplied X.509 certificate, and it records the host and
 * port. connect then opens a socket and completes the handshake, replacing any earlier socket.
 * recv and send use whichever socket is current; recv maps failures to CommException codes and
 * send returns -1.
 */
package com.tortebex.easylink.Transmit;

import com.pax.gl.commhelper.exception.CommException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The one TLS channel to the RKI server. init trusts only the given server certificate; the
 * connection then stays open until close.
 */
class SslComm {
    // Error codes of CommException
    static final int ERR_TIMEOUT = 3;
    static final int ERR_DISCONNECTED = 4;
    static final int ERR_IO = 5;

    private static SSLContext sslContext;
    private static String host;
    private static int port;
    private static SSLSocket socket;
    /**
     * Milliseconds each recv waits for data; 20000 until setTimeout or setRecvTimeout changes it,
     * and both setters have the same effect.
     */
    private static int recvTimeout = 20000;

    /**
     * Returns 0, or -1 when the certificate cannot be read.
     */
    static synchronized int init(byte[] hostBytes, short shortPort, byte[] certBytes) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            Certificate cert = factory.generateCertificate(new ByteArrayInputStream(certBytes));
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, so the single certificate added next is
            // the only trust anchor.
            trust.load(null, null);
            trust.setCertificateEntry("rki", cert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            sslContext = context;
            host = new String(hostBytes);
            // Masking reads the short as unsigned, so a port above 32767 that arrives as a
            // negative short, for example -1, becomes 65535.
            port = shortPort & 0xFFFF;
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Opens the connection and completes the TLS handshake; returns 0 or -1.
     */
    static synchronized int connect() {
        // The previous socket is closed first, so a failed connect leaves no connection at all.
        close();
        SSLSocket s = null;
        try {
            s = (SSLSocket) sslContext.getSocketFactory().createSocket();
            // The 20000 ms limit covers the TCP connect step.
            s.connect(new InetSocketAddress(host, port), 20000);
            s.startHandshake();
            // The field is set only after the handshake succeeds, so recv and send see either no
            // socket or a fully set-up one.
            socket = s;
            return 0;
        } catch (IOException e) {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            return -1;
        }
    }

    static void setTimeout(int timeout) {
        recvTimeout = timeout;
    }

    static void setRecvTimeout(int timeout) {
        recvTimeout = timeout;
    }

    /**
     * Writes block until the peer reads, so the send timeout is not applied to the socket.
     */
    static void setSendTimeout(int timeout) {
    }

    /**
     * Reads exactly len bytes.
     */
    static byte[] recv(int len) throws CommException {
        // The field is read once into a local, so the rest of this call uses one socket even if
        // close runs meanwhile.
        SSLSocket s = socket;
        if (s == null) {
            throw new CommException(ERR_DISCONNECTED, "not connected");
        }
        byte[] out = new byte[len];
        try {
            s.setSoTimeout(recvTimeout);
            InputStream in = s.getInputStream();
            int off = 0;
            // A single read may return fewer bytes than asked, so it loops. For example, len 10
            // read as 6 and then 4 ends with off at 10.
            while (off < len) {
                int n = in.read(out, off, len - off);
                // End of stream before len bytes arrive is reported as a disconnect, not as a
                // timeout.
                if (n < 0) {
                    throw new CommException(ERR_DISCONNECTED, "peer closed the connection");
                }
                off += n;
            }
            return out;
        } catch (SocketTimeoutException e) {
            throw new CommException(ERR_TIMEOUT, "receive timeout");
        } catch (IOException e) {
            throw new CommException(ERR_IO, e.getMessage());
        }
    }

    /**
     * Returns the count of bytes written, or -1.
     */
    static int send(byte[] data) {
        SSLSocket s = socket;
        if (s == null) {
            return -1;
        }
        try {
            OutputStream out = s.getOutputStream();
            out.write(data);
            out.flush();
            return data.length;
        } catch (IOException e) {
            return -1;
        }
    }

    static synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
