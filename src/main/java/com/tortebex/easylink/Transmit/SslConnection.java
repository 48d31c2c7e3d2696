/*
 * Wraps the SslComm channel with the frame format that RkiClient uses. connect checks the network
 * through the callback, so setCallback must come first. It requires an IP host, then tries
 * certificate index 0 and then 1, calling the subclass's installCertificate and SslComm.connect
 * for each. send reports 0 only when every byte is written. receive reads a frame field by field,
 * verifies a CRC-32 over command, length and payload, and returns the command byte followed by the
 * payload. All link state sits behind SslComm's static calls, so every instance drives the same
 * channel.
 */
package com.tortebex.easylink.Transmit;

import android.content.Context;

import com.pax.gl.commhelper.exception.CommException;
import com.tortebex.easylink.util.ByteUtils;
import com.tortebex.easylink.util.HexUtils;
import com.tortebex.easylink.util.LogUtils;

import java.util.Arrays;

class SslConnection {
    protected ResponseCallback callback;
    protected String host;
    protected int port;

    public SslConnection(Context context, String host, int port, int sessionTimeout) {
        this.host = host;
        this.port = port;
    }

    protected void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * The receive timeout is set once before the reads. Results are 0 with data, 307 on
     * disconnect, and 310 for everything else.
     */
    public CommResult receive(int timeout) {
        try {
            SslComm.setRecvTimeout(timeout);

            byte[] stx = SslComm.recv(1);
            // If the first byte is missing or is not 0x02, the method falls through to 310 below.
            if (stx != null && stx[0] == 2) {

                byte[] cmdBytes = SslComm.recv(1);
                if (cmdBytes == null) {
                    LogUtils.i("cmd : EL_RKI_SERVER_RET_COMM_RECV_ERR");
                    return new CommResult(310, null);
                }

                byte[] lenBytes = SslComm.recv(2);
                if (lenBytes == null || lenBytes.length != 2) {
                    LogUtils.i("lenBuf : EL_RKI_SERVER_RET_COMM_RECV_ERR");
                    return new CommResult(310, null);
                }

                // The masks stop sign extension. For example, 0x01, 0x2C gives 0x0100 | 0x2C =
                // 300, and a high byte of 0x80 still gives a positive 32768.
                int payloadLen = ((lenBytes[0] << 8) & 0xFF00) | (lenBytes[1] & 0xFF);

                // A short read is treated the same as a missing one.
                byte[] payload = SslComm.recv(payloadLen);
                if (payload == null || payload.length != payloadLen) {
                    LogUtils.i("rsp : EL_RKI_SERVER_RET_COMM_RECV_ERR");
                    return new CommResult(310, null);
                }

                byte[] crcBytes = SslComm.recv(4);
                if (crcBytes == null || crcBytes.length != 4) {
                    LogUtils.i("crc : EL_RKI_SERVER_RET_COMM_RECV_ERR");
                    return new CommResult(310, null);
                }

                // Rebuilds the same command, length and payload bytes that the sender ran its CRC
                // over.
                byte[] crcCheckData = new byte[payloadLen + 3];
                crcCheckData[0] = cmdBytes[0];
                System.arraycopy(lenBytes, 0, crcCheckData, 1, 2);
                System.arraycopy(payload, 0, crcCheckData, 3, payloadLen);

                byte[] computedCrc = new byte[4];
                ByteUtils.computeCrc32(computedCrc, crcCheckData, 0, crcCheckData.length);

                // Arrays.equals compares byte by byte, so both sides must lay out the CRC in the
                // order computeCrc32 writes it.
                if (!Arrays.equals(crcBytes, computedCrc)) {
                    LogUtils.i("crc : " + HexUtils.bcd2Str(crcBytes, 4));
                    LogUtils.i("tmp : " + HexUtils.bcd2Str(computedCrc, 4));
                    LogUtils.i("crcData : EL_RKI_SERVER_RET_COMM_RECV_ERR");
                    return new CommResult(310, null);
                }

                // The command is kept at index 0 so RkiClient can check it against the command it
                // sent.
                byte[] withCmd = new byte[payloadLen + 1];
                withCmd[0] = cmdBytes[0];
                System.arraycopy(payload, 0, withCmd, 1, payloadLen);
                LogUtils.d("rspData : " + ByteUtils.toHexString(withCmd, withCmd.length));

                return new CommResult(0, withCmd);
            }

            LogUtils.i("recvSTX : EL_RKI_SERVER_RET_COMM_RECV_ERR");
            return new CommResult(310, null);
        } catch (Exception e) {
            LogUtils.e(e);

            // error code 4: peer disconnected while receiving
            if (e instanceof CommException && ((CommException) e).getErrCode() == SslComm.ERR_DISCONNECTED) {
                LogUtils.i("onRecv : EL_RKI_SERVER_RET_COMM_DISCONNECTED");
                return new CommResult(307, null);
            }

            LogUtils.i("onRecv : EL_RKI_SERVER_RET_COMM_RECV_ERR" + e.getMessage());
            return new CommResult(310, null);
        }
    }

    private boolean isNetworkReady() {
        // Throws NullPointerException if setCallback was never called.
        return callback.isNetworkEnable();
    }

    public int connect(int timeout) {
        if (!isNetworkReady()) {
            LogUtils.i("onConnect EL_RKI_SERVER_RET_COMM_NET_ERR ");
            return 305;
        }
        return connectWithCertificate(host, port, timeout);
    }

    public int send(byte[] data, int timeout) {

        SslComm.setSendTimeout(timeout); // Set timeout

        LogUtils.d("onSend : " + ByteUtils.toHexString(data, data.length));

        int result = SslComm.send(data);

        // A negative or short count from SslComm.send becomes 309.
        if (result == data.length) {
            return 0;
        } else {
            LogUtils.e("onSend  Error : Error code " + result);
            return 309;
        }
    }

    // Implemented by subclasses
    protected int installCertificate(String serverIp, int serverPort, int index){
        // Throwing null raises a NullPointerException, so any subclass used with connect must
        // override this method.
        throw null;
    }

    private int connectWithCertificate(String host, int port, int timeout) {
        // A host that fails ByteUtils.isIpAddress, such as a name, gives 602 before any
        // certificate is touched.
        if (host == null || !ByteUtils.isIpAddress(host)) {
            LogUtils.e("connect EL_RKI_SERVER_RET_PARAM_INVALID \uff1a" + (host == null ? "null" : host));
            return 602;
        }
        // Try each of the two certificates until a connection succeeds
        for (int i = 0; i < 2; i++) {
            // Index 1 is tried when either the install or SslComm.connect fails for index 0. The
            // timeout is applied only after a connect succeeds.
            if (installCertificate(host,port,i) == 0) {
                if (SslComm.connect() == 0) {
                    SslComm.setTimeout(timeout);
                    LogUtils.i("connect OK using certificate index: " + i);
                    return 0;
                } else {
                    LogUtils.e("Failed to connect using certificate index: " + i);
                }
            }
        }
        // Returned when neither certificate led to a connection.
        return 1201;
    }


    public void close() {
        try {
            LogUtils.i("onClose");
            // Errors here are only logged, so CertFileConnection.close still goes on to close its
            // streams.
            SslComm.close();
        } catch (Exception e) {
            LogUtils.e("onClose : " + e);
        }
    }
}
