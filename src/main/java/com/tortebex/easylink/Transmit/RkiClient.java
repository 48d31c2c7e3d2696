/*
 * Sends framed commands to a server over an SSL connection and returns the reply payload that
 * matches the command. connect records its outcome in status and opens readySignal. transceive
 * waits on that signal while status is still connecting, then builds the frame and makes one
 * send-and-receive attempt. If the server closed the link (307), it reconnects with fresh
 * certificate streams and resends once. connectWithCallback runs the attempt on the calling
 * thread, so the callbacks have already fired when connect returns. The wait in transceive only
 * matters when connect runs on another thread.
 */
package com.tortebex.easylink.Transmit;

import android.content.Context;
import android.os.ConditionVariable;

import com.tortebex.easylink.listener.IRKIStatusListener;
import com.tortebex.easylink.util.ByteUtils;
import com.tortebex.easylink.util.HexUtils;
import com.tortebex.easylink.util.LogUtils;

public class RkiClient {
    private final Context context;
    private final String serverHost;
    private final String serverPort;
    private final String[] certFiles;
    private CertFileConnection connection;
    private final IRKIStatusListener statusListener;
    /**
     * A new ConditionVariable is made on each connect call. Both callbacks open it, so a waiter
     * wakes on success or failure.
     */
    private ConditionVariable readySignal;
    // "0" connected, "1" connection failed, "2" connecting
    private String status;

    public RkiClient(Context context, String serverHost, String serverPort, String[] certFiles, IRKIStatusListener statusListener) {
        this.context = context;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.certFiles = certFiles;
        this.statusListener = statusListener;
    }

    /**
     * Returns 308 when no connection object exists. Otherwise it waits up to 20 s for one frame.
     */
    private CommResult receiveResponse() {
        return connection == null
                ? new CommResult(308, null)
                : connection.receive(20000);
    }

    /**
     * Reuses the current connection unless force is set or none exists. A forced call closes the
     * old one and opens new certificate streams. Integer.parseInt throws NumberFormatException if
     * serverPort is not numeric.
     */
    private void connectWithCallback(boolean force, ResponseCallback callback) {
        if (connection == null || force) {
            if (connection != null) {
                connection.close();
            }
            connection = new CertFileConnection(context, serverHost,
                    Integer.parseInt(serverPort), 30000).openCertFiles(certFiles);

            if (connection == null) {
                LogUtils.i("EL_RKI_SERVER_RET_CERT_FILE_ERR ");
                callback.onFailed(1202);
                return;
            }
        }

        // The callback has to be set first, because SslConnection.connect asks it whether the
        // network is enabled.
        connection.setCallback(callback);
        // Possible results are 0, 305 (no network), 602 (host not an IP address) and 1201 (neither
        // certificate connected).
        int result = connection.connect(20000);

        if (result == 0) {
            callback.onSuccess(null);
        } else {
            callback.onFailed(result);
        }
    }

    /**
     * Returns 308 without a connection. Otherwise it uses a 5 s send timeout, and the result is 0
     * only when every byte was written.
     */
    private int sendPacket(byte[] packet) {
        return connection == null
                ? 308
                : connection.send(packet, 5000);
    }

    /**
     * With retries < 1, the loop makes exactly one attempt, and any failure ends it. For example,
     * a send of 0 followed by a receive of 310 sets retries to 1 and returns CommResult(310,
     * null). The deadline is checked only once, just after it is set.
     */
    private CommResult sendAndReceive(byte[] packet, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        int retries = 0;
        int returnCode = 1201;

        while (retries < 1) {
            if (System.currentTimeMillis() > deadline) {
                returnCode = 303;
                break;
            }

            returnCode = sendPacket(packet);
            // 307: connection closed by the server
            if (returnCode == 307) break;

            if (returnCode != 0) {
                retries++;
                continue;
            }

            CommResult response = receiveResponse();
            returnCode = response.getReturnCode();

            if (returnCode == 307) break;
            // The successful response comes back unchanged, so its data still starts with the
            // command byte.
            if (returnCode == 0) return response;

            retries++;
        }

        return new CommResult(returnCode, null);
    }
    /**
     * Closes the link but leaves connection set, so a later connect(false) reuses the same object.
     */
    public void disconnect() {
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Passing forceNew as true discards the current connection and builds a new one.
     */
    public void connect(boolean forceNew) {
        status = "2";
        LogUtils.i("---connectRKIServer ---");
        readySignal = new ConditionVariable();

        connectWithCallback(forceNew, new ResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                LogUtils.i("---onSuccess ---");
                status = "0";
                if (readySignal != null) {
                    readySignal.open();
                }
            }

            @Override
            public boolean isNetworkEnable() {
                // The network check is delegated to statusListener, which must be non-null.
                return statusListener.isNetworkEnable();
            }

            @Override
            public void onFailed(int errorCode) {
                LogUtils.i("onFailed : " + errorCode);
                if (readySignal != null) {
                    readySignal.open();
                }
                // Setting "1" after opening the signal does not change the result for transceive,
                // which rejects any status other than "0".
                status = "1";
            }
        });
    }

    /**
     * connect must have been called first. Without it, status is null, and the method returns 1201
     * without blocking.
     */
    public CommResult transceive(byte command, byte[] payload) {
        if (!"0".equals(status)) {
            if ("2".equals(status)) {
                // Waits up to 20 s. If the status is still not "0" after that, the result is 1201.
                readySignal.block(20000L);
            }
            if (!"0".equals(status)) {
                return new CommResult(1201, null);
            }
        }
        // Frame: STX, command, 2-byte length, payload, 4-byte CRC over command..payload
        byte[] sendBuffer = new byte[payload.length + 8];
        sendBuffer[0] = 0x02;
        sendBuffer[1] = command;
        // The length is big-endian, matching how receive parses it. For example, a 300-byte
        // payload gives 0x01, 0x2C, and the buffer is 308 bytes with the CRC at indexes 304 to
        // 307.
        sendBuffer[2] = (byte) (payload.length / 256);
        sendBuffer[3] = (byte) (payload.length % 256);
        System.arraycopy(payload, 0, sendBuffer, 4, payload.length);
        // The CRC covers bytes 1 to payload.length + 3: command, length and payload. receive
        // checks the same range.
        byte[] crcData = new byte[payload.length + 3];
        System.arraycopy(sendBuffer, 1, crcData, 0, payload.length + 3);
        LogUtils.d("crcData :" + HexUtils.bcd2Str(crcData, crcData.length));
        byte[] crcOut = new byte[4];
        ByteUtils.computeCrc32(crcOut, crcData, 0, payload.length + 3);
        LogUtils.d("crcout :" + HexUtils.bcd2Str(crcOut, crcOut.length));

        System.arraycopy(crcOut, 0, sendBuffer, payload.length + 4, 4);

        CommResult response = sendAndReceive(sendBuffer, 40000L);

        // 307 means the server closed the link. A new connection is opened, since the old one has
        // already read its certificates, and the frame is resent once only if that succeeds.
        if (response.getReturnCode() == 307) {
            // connect(true) replaces readySignal before the block, so the wait is on the new
            // attempt.
            connect(true);
            readySignal.block(20000L);
            if ("0".equals(status)) {
                response = sendAndReceive(sendBuffer, 40000L);
            }
        }

        // Any failure is passed back as is, including a second 307 after the resend.
        if (response.getReturnCode() != 0) {
            return response;
        }

        byte[] rawData = response.getData();
        // receive always puts the command at index 0. A reply for a different command is marked
        // 310 and still carries its data.
        if (rawData[0] != command) {
            response.setReturnCode(310);
            return response;
        }

        // Strips the command byte, leaving only the payload for the caller.
        byte[] trimmedData = new byte[rawData.length - 1];
        System.arraycopy(rawData, 1, trimmedData, 0, rawData.length - 1);

        return new CommResult(0, trimmedData);
    }
}
