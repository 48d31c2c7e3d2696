/*
 * Runs the host side of a framed link protocol over a Transport. send splits a payload into
 * frames, and each frame waits for an ACK or NAK confirm frame. receive collects data frames,
 * confirming each one, until a frame ends with etxEnd. Every frame is stx, msgType, a two-byte
 * pack number, a two-byte frame number, a two-byte data length, the data, an XOR checksum and an
 * end byte. Pack numbers below 1000 mark control frames (0 confirm, 1 sync, 3 report, 4 cancel, 2
 * treated as out of step), and data packs count up from 1000. A sync exchange fills packSize and
 * frameSize, which sendPack needs before it splits data; packNo and frameNo are shared by the send
 * and receive paths, whose public entry points are both synchronized on this object.
 */
package app.logging;

import android.os.SystemClock;

import app.protocol.ProtocolException;
import app.ecr.link.transport.Transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Only send and receive take the object lock; cancel, getPackSize and the constructor read or
 * write the shared fields without it.
 */
public class EcrProtocolHost {

    /**
     * Answers a report frame (pack number 3) that the peer sends while the host waits for a pack.
     */
    public interface ReportHandler {
        /**
         * The returned bytes become the data of a pack-3 response frame, sent after the report
         * frame has been ACKed as frame 1; their length goes into that frame's two-byte length
         * field.
         */
        byte[] handleReport(byte[] report);
    }

    /**
     * Second header byte of every frame; receiveFrame rejects any frame whose byte 1 differs from
     * it.
     */
    private byte msgType = 1;
    private byte stx = 2;
    /**
     * etxNext closes a frame that has more frames after it in the same pack, and etxEnd closes the
     * last frame and every control frame; receiveFrame accepts only these two as the final byte.
     */
    private byte etxNext = 23;
    private byte etxEnd = 3;

    /**
     * Confirm codes carried as the single data byte of a pack-0 frame; receiveConfirm returns one
     * of these or 0, so 0 is free to mean that the peer is out of step.
     */
    private byte ack = 6;
    private byte nak = 21;

    /**
     * Largest payload sendPack accepts and largest data slice per frame, both read from the sync
     * response; -1 means no sync has succeeded, which makes sendPack sync first.
     */
    int packSize = -1;
    int frameSize = -1;
    /**
     * Pack number stamped on outgoing data frames and expected on incoming ones; it starts at 1000
     * because smaller numbers are control frames, while frameNo counts frames inside the current
     * pack from 1.
     */
    int packNo = 1000;
    int frameNo = 0;

    private Transport transport;
    private ReportHandler reportHandler;

    public EcrProtocolHost(Transport transport,
                           ReportHandler reportHandler) {
        this.transport = transport;
        this.reportHandler = reportHandler;
        // Leaves the counters unsynced, so the first send runs a sync exchange before any data
        // goes out.
        resetState();
    }

    private void resetState() {
        packSize = -1;
        frameSize = -1;
        packNo = 1000;
        frameNo = 0;
    }

    /**
     * A null transport counts as disconnected, so every sending or receiving method throws
     * ERR_PROTO_CONN instead of dereferencing it.
     */
    private boolean isConnected() {
        if (transport == null) {
            return false;
        }
        return transport.isConnected();
    }

    /**
     * Output of receiveDataFrame: one frame's payload, and whether its end byte was etxNext, which
     * keeps receivePack looping.
     */
    private class FrameResult {
        private byte[] data;
        private boolean hasMoreFrames;
    }

    /**
     * Raw pieces of one frame as read by receiveFrame: the 8-byte header, data of the length the
     * header gives, and a 2-byte tail of checksum then end byte.
     */
    private class FrameBuffer {
        private byte[] head;
        private byte[] data;
        private byte[] tail;
    }

    /**
     * Called after a malformed frame. Waiting 500 ms lets the rest of the bad frame arrive, so the
     * flush discards it and the next read starts on a fresh header; when disconnected it does
     * nothing.
     */
    private void clearInput() {
        if (isConnected()) {
            DebugLog.logDebug("EcrProtocolHost",
                    "clearFlush clearing incoming garbage bytes");
            SystemClock.sleep(500);
            transport.flushInput();
        }
    }

    private void sendSyncFrame() throws ProtocolException {
        if (!isConnected()) {
            DebugLog.logWarning("EcrProtocolHost", "sendSynFrame isConnect false");
            throw new ProtocolException(ProtocolException.ERR_PROTO_CONN);
        }

        DebugLog.logInfo("EcrProtocolHost", "sendSynFrame req");
        // Sync request: pack 1, frame 1, no data. With stx 2 and msgType 1, the XOR of the first
        // eight bytes is 2^1^1^1 = 3, which goes into byte 8.
        byte synData[] = new byte[10];
        synData[0] = stx;
        synData[1] = msgType;
        synData[2] = 0;
        synData[3] = 1;
        synData[4] = 0;
        synData[5] = 1;
        synData[6] = 0;
        synData[7] = 0;
        byte xorChkRsl = xorChecksum(synData, 0, 8);
        synData[8] = xorChkRsl;
        synData[9] = etxEnd;
        DebugLog.logDebug("EcrProtocolHost", "sendSynFrame synData = " + HexUtils.toHex(synData));
        // Flushing before the write drops stale bytes, so receiveSyncResponse reads the reply to
        // this request.
        transport.flushInput();
        transport.write(synData);
        // Outgoing counters restart, with data packs from 1000 and frame counting from 1.
        packNo = 1000;
        frameNo = 1;
    }

    /**
     * Accepts one frame only if it is pack 1 with exactly 8 data bytes, read as packSize at offset
     * 0 and frameSize at offset 4. Every pass through the loop either returns or throws, so the
     * body runs at most once, and a read error from receiveFrame propagates to syncWithSlave.
     */
    private void receiveSyncResponse() throws ProtocolException {
        DebugLog.logInfo("EcrProtocolHost", "recvSynResp try to recv sync response");
        FrameBuffer buffer = new FrameBuffer();

        long recvSynRspTimeout = System.currentTimeMillis() + 500; // 500mS
        DebugLog.logWarning("EcrProtocolHost", "recvSynResp recvSynRspTimeout:" + recvSynRspTimeout);
        while (System.currentTimeMillis() <= recvSynRspTimeout) {
            receiveFrame(buffer);

            if (buffer.data.length != 8) {
                DebugLog.logError("EcrProtocolHost", "recvSynResp sync resp's data must be 8 bytes");
                throw new ProtocolException(ProtocolException.ERR_PROTO_SYNC);
            }

            short peerPackNo = HexUtils.readShort(buffer.head, 2); //当前包号
            short peerFrameNo = HexUtils.readShort(buffer.head, 4);//当前帧号
            DebugLog.logDebug("EcrProtocolHost", "recvSynResp peerPackNo = " + peerPackNo);
            DebugLog.logDebug("EcrProtocolHost", "recvSynResp peerFrameNo = " + peerFrameNo);

            // The peer's frame number is only logged; the pack number alone identifies a sync
            // reply.
            if (peerPackNo != 1) {
                DebugLog.logError("EcrProtocolHost", "recvSynResp frame is not sync Frame");
                throw new ProtocolException(ProtocolException.ERR_PROTO_SYNC);
            }

            // 成功获取同步应答
            DebugLog.logDebug("EcrProtocolHost", "recvSynResp recv sync resp success ");
            packSize = HexUtils.readInt(buffer.data, 0);
            frameSize = HexUtils.readInt(buffer.data, 4);
            // A successful sync restarts data pack numbering at 1000, which both sendFrame and
            // receiveDataFrame then use.
            packNo = 1000;

            DebugLog.logDebug("EcrProtocolHost", "recvSynResp packSize = " + packSize);
            DebugLog.logDebug("EcrProtocolHost", "recvSynResp frameSize = " + frameSize);
            return;
        }
    }

    /**
     * Tries the request and response pair up to three times; a ProtocolException from either step
     * is logged and retried, and a success returns at once. After three failures the sizes go back
     * to -1 so the next sendPack resyncs, and ERR_PROTO_SYNC is thrown, which sendFrame and
     * sendReportResp turn into ERR_PROTO_SEND.
     */
    private void syncWithSlave() throws ProtocolException {
        if (!isConnected()) {
            DebugLog.logWarning("EcrProtocolHost", "synWithSlave isConnect false");
            throw new ProtocolException(ProtocolException.ERR_PROTO_CONN);
        }

        DebugLog.logInfo("EcrProtocolHost", "synWithSlave try to do sync");
        for (int i = 0; i < 3; i++) {
            try {
                sendSyncFrame();  //发送接口命令帧
                receiveSyncResponse();   //是否收到同步应答参数帧
                return;
            } catch (ProtocolException ex) {
                DebugLog.logError("EcrProtocolHost", "EcrProtocolException: " + ex.getMessage() + "continue do sync...");
            }
            DebugLog.logError("EcrProtocolHost", "the " + (i + 1) + " time to sync");
        }

        DebugLog.logWarning("EcrProtocolHost", "synWithSlave try to do sync");
        packSize = -1;
        frameSize = -1;
        throw new ProtocolException(ProtocolException.ERR_PROTO_SYNC);
    }

    /**
     * Assembles one pack from frames that receiveDataFrame has already ACKed, appending their data
     * in order until a frame ends with etxEnd. frameNo starts at 0 and is incremented before each
     * call, so the first frame expected is 1. A ProtocolException from any frame aborts the pack
     * without advancing packNo.
     */
    private byte[] receivePack() throws ProtocolException {
        if (!isConnected()) {
            DebugLog.logWarning("EcrProtocolHost", "recvPack isConnect false");
            throw new ProtocolException(ProtocolException.ERR_PROTO_CONN);
        }

        DebugLog.logInfo("EcrProtocolHost", "recvPack begin to recv data");
        FrameResult result = new FrameResult();
        result.hasMoreFrames = true;
        frameNo = 0;

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        while (result.hasMoreFrames) {
            frameNo++;
            receiveDataFrame(result);

            try {
                // ByteArrayOutputStream.write(byte[]) declares IOException but does not throw it
                // for its in-memory buffer, so the catch only logs.
                b.write(result.data);
            } catch (IOException ex) {
                DebugLog.logError("EcrProtocolHost", "recvPack IOException：" + ex);
            }

        }
        // Numbers below 1000 belong to control frames, so a counter that no longer reads back as a
        // positive two-byte number restarts at 1000.
        packNo++;
        // For example, 32767 becomes 32768, which is above Short.MAX_VALUE, so the next pack
        // expects 1000.
        if (packNo > Short.MAX_VALUE) {
            DebugLog.logError("EcrProtocolHost", "recvPack reset currentPageNum");
            packNo = 1000;
        }
        byte[] recvData = b.toByteArray();

        DebugLog.logDebug("EcrProtocolHost", "recvPack ++++++++++++++++++Received Package++++++++++++++++++++");
        DebugLog.logDebug("EcrProtocolHost", "recvPack total len: " + recvData.length);
        DebugLog.logDebug("EcrProtocolHost", "recvPack received data : " + HexUtils.toHex(recvData));
        DebugLog.logDebug("EcrProtocolHost", "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        return recvData;
    }

    /**
     * Cancel request: pack 4, frame 1, no data. It is written without reading any confirm frame.
     */
    private void sendCancelFrame() throws ProtocolException {
        if (!isConnected()) {
            DebugLog.logWarning("EcrProtocolHost", "sendCancelFrame isConnect false");
            throw new ProtocolException(ProtocolException.ERR_PROTO_CONN);
        }

        DebugLog.logDebug("EcrProtocolHost", "sendCancelFrame req");
        byte cancelData[] = new byte[10];
        cancelData[0] = stx;
        cancelData[1] = msgType;
        cancelData[2] = 0;
        cancelData[3] = 4;
        cancelData[4] = 0;
        cancelData[5] = 1;
        cancelData[6] = 0;
        cancelData[7] = 0;
        byte xorChkRsl = xorChecksum(cancelData, 0, 8);
        cancelData[8] = xorChkRsl;
        cancelData[9] = etxEnd;
        DebugLog.logDebug("EcrProtocolHost", "sendCancelFrame cancelData = " + HexUtils.toHex(cancelData));
        transport.write(cancelData);
    }

    /**
     * A cancel counts as done as soon as one frame has been written. Retries happen only when
     * sendCancelFrame throws a ProtocolException, and three such failures end in ERR_PROTO_SYNC.
     */
    private void sendCancelPack() throws ProtocolException {
        if (!isConnected()) {
            DebugLog.logWarning("EcrProtocolHost", "sendCancelPack isConnect false");
            throw new ProtocolException(ProtocolException.ERR_PROTO_CONN);
        }

        DebugLog.logInfo("EcrProtocolHost", "start sendCancelPack");
        for (int i = 0; i < 3; i++) {
            try {
                sendCancelFrame();
                DebugLog.logWarning("EcrProtocolHost", "sendCancelPack send cancel frame,success");
                return;
            } catch (ProtocolException ex) {
                DebugLog.logError("EcrProtocolHost", "sendCancelPack EcrProtocolException: " + ex.getMessage() + "continue do cancel...");
                DebugLog.logError("EcrProtocolHost", "the " + (i + 1) + " times to cancel");
            }
        }
        DebugLog.logWarning("EcrProtocolHost", "sendCancelPack try to do  cancel,failed");
        throw new ProtocolException(ProtocolException.ERR_PROTO_SYNC);
    }

    /**
     * Not synchronized, so it can write to the transport while another thread is inside send or
     * receive.
     */
    public void cancel() throws ProtocolException {
        sendCancelPack();
    }

    /**
     * Returns -1 until a sync response has been read, and again after syncWithSlave gives up.
     */
    public int getPackSize() {
        return packSize;
    }

    /**
     * Holds the object lock, blocking send and other receive calls, until a whole pack has arrived
     * or an exception ends it.
     */
    public synchronized byte[] receive() throws ProtocolException {
        return receivePack();
    }

    /**
     * Answers a report with a pack-3, frame-1 frame, and each write then waits for a confirm for
     * frame 1.
     */
    private void sendReportResp(byte[] dataSend) throws ProtocolException {
        if (!isConnected()) {
            DebugLog.logWarning("EcrProtocolHost", "sendReportRespFrame isConnect false");
            throw new ProtocolException(ProtocolException.ERR_PROTO_CONN);
        }

        DebugLog.logInfo("EcrProtocolHost", "sendReportRespFrame try to send package " + packNo + " frame " + frameNo);
        byte[] frameData = new byte[10 + dataSend.length];

        frameData[0] = stx;
        frameData[1] = msgType;
        frameData[2] = (byte) 0;
        frameData[3] = (byte) 3;
        frameData[4] = (byte) 0;
        frameData[5] = (byte) 1;

        frameData[6] = (byte) (dataSend.length >> 8);
        frameData[7] = (byte) (dataSend.length);
        System.arraycopy(dataSend, 0, frameData, 8, dataSend.length);
        byte xorChkRsl = xorChecksum(frameData, 0, dataSend.length + 8);
        frameData[dataSend.length + 8] = xorChkRsl;
        frameData[dataSend.length + 9] = etxEnd;
        byte confirm = 0;
        // Up to three rounds, each repeating write-and-wait until 500 ms have passed since the
        // round began. ACK returns; NAK writes again; 0 from receiveConfirm means the peer is out
        // of step, so a sync is run and the response is not resent. Cancel or sync failures become
        // ERR_PROTO_SEND, other errors are logged and retried, and ERR_PROTO_RECV is thrown once
        // every round has elapsed.
        for (int i = 0; i < 3; i++) {
            long sendDataTimeout = System.currentTimeMillis() + 500; // 10*50ms
            while (System.currentTimeMillis() <= sendDataTimeout) {
                try {
                    transport.write(frameData);
                    DebugLog.logDebug("EcrProtocolHost", "sendReportRespFrame waiting for resp ACK/NAK...");
                    confirm = receiveConfirm(1);
                    if (confirm == ack) {
                        DebugLog.logDebug("EcrProtocolHost", "sendReportRespFrame has received ACK, send package: "
                                + packNo + " frame: " + frameNo + " sucess");
                        return;
                    } else if (confirm == nak) {
                        DebugLog.logDebug("EcrProtocolHost", "sendReportRespFrame received NAK, resend frame:" + frameNo + ", continue...");
                    } else if (confirm == 0) {
                        syncWithSlave();
                        return;
                    }
                } catch (ProtocolException ex) {
                    if (ex.getExceptionCode() == ProtocolException.ERR_PROTO_CANCEL) {
                        throw new ProtocolException(ProtocolException.ERR_PROTO_SEND);
                    } else if (ex.getExceptionCode() == ProtocolException.ERR_PROTO_SYNC) {
                        throw new ProtocolException(ProtocolException.ERR_PROTO_SEND);
                    } else {
                        DebugLog.logError("EcrProtocolHost", "sendReportRespFrame EcrProtocolException: " + ex.getLocalizedMessage());
                        DebugLog.logError("EcrProtocolHost", "sendReportRespFrame recvMsg error (timeout(recv nothing,not enough data), data format error, lrc check error), try resend fram");
                    }
                }
                DebugLog.logInfo("EcrProtocolHost", "loop recv ack after send report rsp");
            }
        }
        DebugLog.logError("EcrProtocolHost", "sendReportRespFrame retry recv frame fail");
        throw new ProtocolException(ProtocolException.ERR_PROTO_RECV);
    }

    /**
     * Appending this value makes the XOR of the whole frame, checksum included, equal 0, which is
     * what receiveFrame tests. For example, bytes 0x02 and 0x01 give 0x03, and 0x02^0x01^0x03 = 0.
     */
    private byte xorChecksum(byte[] data, int offset, int length) {
        byte ret = 0;
        for (int i = 0; i < length; i++) {
            ret ^= data[offset + i];
        }
        return ret;
    }

    /**
     * Sends one pack while holding the same lock as receive, so the shared packNo and frameNo are
     * not changed by both at once.
     */
    public synchronized void send(byte[] sendData) throws ProtocolException {
        sendPack(sendData);
    }

    /**
     * Reads one frame in three transport reads: 8 header bytes, then the number of data bytes
     * given by header bytes 6-7, then the 2-byte tail. Null or short reads throw
     * ERR_PROTO_NO_ENOUGH_DATA without flushing. A wrong start, a wrong end byte or a checksum
     * mismatch flushes input through clearInput and then throws. The buffer's fields are
     * overwritten step by step, so after a throw they can hold pieces of different frames.
     */
    private void receiveFrame(FrameBuffer buffer) throws ProtocolException {
        if (!isConnected()) {
            DebugLog.logWarning("EcrProtocolHost", "recvFrame isConnect false");
            throw new ProtocolException(ProtocolException.ERR_PROTO_CONN);
        }

        DebugLog.logWarning("EcrProtocolHost", "recvFrame");
        /*** 读取帧头******/
        buffer.head = transport.read(8);
        int actRecvCnt = buffer.head == null ? 0 : buffer.head.length;
        if (buffer.head == null || actRecvCnt != 8) {
            DebugLog.logError("EcrProtocolHost", "recvFrame  receive head fail");
            throw new ProtocolException(ProtocolException.ERR_PROTO_NO_ENOUGH_DATA);
        }
        DebugLog.logDebug("EcrProtocolHost", "recvFrame head = " + HexUtils.toHex(buffer.head));
        if (buffer.head[0] != stx || buffer.head[1] != msgType) {
            DebugLog.logError("EcrProtocolHost", "recvFrame receive head fail, first byte is not stx");
            clearInput();
            throw new ProtocolException(ProtocolException.ERR_PROTO_DATA_FORMAT);
        }

        // The running XOR covers the header and then the data, and tail[0] must cancel it exactly.
        byte xorTmp = xorChecksum(buffer.head, 0, 8);
        /*** 读取报文数据******/
        int dataLen = HexUtils.readShort(buffer.head, 6) & 0xFFFF;
        DebugLog.logDebug("EcrProtocolHost", "recvFrame head dataLen = " + dataLen);
        buffer.data = transport.read(dataLen);

        if (buffer.data == null || buffer.data.length != dataLen) {
            DebugLog.logError("EcrProtocolHost", "recvFrame receive data fail");
            throw new ProtocolException(ProtocolException.ERR_PROTO_NO_ENOUGH_DATA);
        }
        DebugLog.logDebug("EcrProtocolHost", "recvFrame recv data = " + HexUtils.toHex(buffer.data));
        xorTmp ^= xorChecksum(buffer.data, 0, dataLen);

        //read tail
        buffer.tail = transport.read(2);

        if (buffer.tail == null || buffer.tail.length != 2) {
            DebugLog.logError("EcrProtocolHost", "recvFrame receive tail fail");
            throw new ProtocolException(ProtocolException.ERR_PROTO_NO_ENOUGH_DATA);
        }
        DebugLog.logDebug("EcrProtocolHost", "recvFrame recv tail = " + HexUtils.toHex(buffer.tail));
        // The end byte is checked before the checksum, so a frame with both faults reports
        // ERR_PROTO_DATA_FORMAT.
        if (buffer.tail[1] != etxEnd && buffer.tail[1] != etxNext) {
            DebugLog.logError("EcrProtocolHost", "recv tail[1] not MSG_ETX_END or MSG_ETX_NEXT");
            clearInput();
            throw new ProtocolException(ProtocolException.ERR_PROTO_DATA_FORMAT);
        }

        byte lrc = (byte) (buffer.tail[0] ^ xorTmp);
        if (lrc != 0) {
            DebugLog.logError("EcrProtocolHost", "recvFrame check lrc failed lrc = " + lrc);
            clearInput();
            throw new ProtocolException(ProtocolException.ERR_PROTO_CHECKSUM);
        }

        DebugLog.logDebug("EcrProtocolHost", "recvFrame end ");
    }

    /**
     * Confirm frames are pack 0, with the confirmed frame number in bytes 4-5 and one data byte
     * holding ACK or NAK. The checksum covers nine bytes because the code sits at byte 8, and
     * nothing is read back after the write.
     */
    private void sendConfirmFrame(int atFrameNo, final byte confirmCode) throws ProtocolException {
        if (!isConnected()) {
            DebugLog.logWarning("EcrProtocolHost", "sendConfirmFrame isConnect false");
            throw new ProtocolException(ProtocolException.ERR_PROTO_CONN);
        }

        DebugLog.logInfo("EcrProtocolHost", "sendConfirmFrame frameNo = " + atFrameNo
                + ", confirmCode = " + confirmCode);
        byte frameData[] = new byte[11];
        frameData[0] = stx;
        frameData[1] = msgType;

        frameData[2] = 0;
        frameData[3] = 0;

        frameData[4] = (byte) (atFrameNo >> 8);
        frameData[5] = (byte) atFrameNo;

        frameData[6] = 0;
        frameData[7] = 1;

        frameData[8] = confirmCode;
        frameData[9] = xorChecksum(frameData, 0, 9);
        frameData[10] = etxEnd;

        DebugLog.logDebug("EcrProtocolHost", "sendConfirmFrame sendData = " + HexUtils.toHex(frameData));
        transport.write(frameData);
        DebugLog.logWarning("EcrProtocolHost", "sendConfirmFrame finished");
    }

    /**
     * Reads frames until one decides the outcome, with no limit of its own; otherwise only a throw
     * from receiveFrame ends it. Data frames and control packs other than 0 and 2 are skipped. A
     * pack-0 frame for the expected frame number returns its ACK or NAK byte, or is skipped if it
     * carries anything else. A pack-0 frame for another frame number, or any pack-2 frame, returns
     * 0 so the caller resyncs.
     */
    private byte receiveConfirm(int aFrameNo) throws ProtocolException {
        DebugLog.logWarning("EcrProtocolHost", "recvConfirm confirm frame:" + aFrameNo);
        FrameBuffer buffer = new FrameBuffer();
        for (; ; ) { //确认帧未收到
            receiveFrame(buffer);
            // Pack numbers are read as signed shorts, so numbers of 32768 and above come back
            // negative and reach the final skip.
            short peerPackNo = HexUtils.readShort(buffer.head, 2);
            short peerFrameNo = HexUtils.readShort(buffer.head, 4);
            DebugLog.logDebug("EcrProtocolHost", "recvConfirm peerPackNo = " + peerPackNo
                    + ",peerFrameNo:" + peerFrameNo);
            if (peerPackNo >= 1000) {
                // 数据帧
                DebugLog.logWarning("EcrProtocolHost", "recvConfirm  frame is not confirm frame, retry to recv confirm  frame ");
                continue;
            }

            if (peerPackNo == 0) { // 确认帧
                if (aFrameNo == peerFrameNo) {
                    if ((buffer.data.length == 1)
                            && ((buffer.data[0] == ack) || (buffer.data[0] == nak))) {
                        return buffer.data[0];
                    }
                    DebugLog.logWarning("EcrProtocolHost", "recvConfirm frame data invalid, data is not 0x06 or 0x15");
                    continue; // 帧号一致,帧类型错误, 重新接收确认帧
                } else { //收到过时确认帧,数据包应答失去同步
                    DebugLog.logWarning("EcrProtocolHost", "recvConfirm frame number dose not match, do sync");
                    return 0;
                }
            }

            if (peerPackNo == 2) {
                DebugLog.logWarning("EcrProtocolHost", "recvConfirm recv out step frame, do sync");
                return 0;
            }

            DebugLog.logWarning("EcrProtocolHost", "recvConfirm frame number dose not match, peerPackNo:" + peerPackNo + ", continue..");
        }
    }

    /**
     * Builds one data frame from packNo and frameNo and tries up to three times to get it
     * confirmed. It returns 0 on ACK, and 1 when the peer was out of step and a sync was done,
     * which tells sendPack to restart the pack. NAK and receive errors use up a try; cancel or
     * sync failures abort at once as ERR_PROTO_SEND, and three unconfirmed tries end in
     * ERR_PROTO_RECV.
     */
    private int sendFrame(byte[] sendData, boolean isLast) throws ProtocolException {
        if (!isConnected()) {
            DebugLog.logWarning("EcrProtocolHost", "sendFrame isConnect false");
            throw new ProtocolException(ProtocolException.ERR_PROTO_CONN);
        }

        DebugLog.logDebug("EcrProtocolHost", "sendFrame try to send package " + packNo + " frame " + frameNo);
        byte[] frameData = new byte[10 + sendData.length];

        frameData[0] = stx;
        frameData[1] = msgType;
        frameData[2] = (byte) (packNo >> 8);
        frameData[3] = (byte) (packNo);
        frameData[4] = (byte) (frameNo >> 8);
        frameData[5] = (byte) (frameNo);
        frameData[6] = (byte) (sendData.length >> 8);
        frameData[7] = (byte) (sendData.length);
        System.arraycopy(sendData, 0, frameData, 8, sendData.length);
        byte xorChkRsl = xorChecksum(frameData, 0, sendData.length + 8);
        frameData[sendData.length + 8] = xorChkRsl;

        if (isLast) {
            frameData[sendData.length + 9] = etxEnd;
        } else {
            frameData[sendData.length + 9] = etxNext;
        }

        DebugLog.logDebug("EcrProtocolHost", "sendFrame current frame data: " + HexUtils.toHex(frameData));
        byte confirm;
        for (int i = 0; i < 3; i++) {
            try {
                // Stale bytes are dropped before each write, so receiveConfirm reads replies to
                // this attempt.
                transport.flushInput();
                if (i > 0) {
                    // resend times
                    DebugLog.logDebug("EcrProtocolHost", "sendFrame re-sending data... countdown:" + (2 + i));
                } else {
                    DebugLog.logDebug("EcrProtocolHost", "sendFrame sending data...");
                }

                transport.write(frameData);

                DebugLog.logDebug("EcrProtocolHost", "sendFrame waiting for resp ACK/NAK...");
                confirm = receiveConfirm(frameNo);
                if (confirm == ack) {
                    DebugLog.logDebug("EcrProtocolHost", "sendFrame has recved ACK, send package: " + packNo + " frame: " + frameNo + " sucess");
                    return 0;
                } else if (confirm == nak) {
                    DebugLog.logDebug("EcrProtocolHost", "sendFrame recved NAK, resend frame:" + frameNo + ", continue...");
                } else if (confirm == 0) {
                    DebugLog.logWarning("EcrProtocolHost", "sendFrame recved NAK, need sync:" + frameNo + ", continue...");
                    syncWithSlave();
                    return 1;
                }
            } catch (ProtocolException ex) {
                if (ex.getExceptionCode() == ProtocolException.ERR_PROTO_CANCEL) {
                    throw new ProtocolException(ProtocolException.ERR_PROTO_SEND);
                } else if (ex.getExceptionCode() == ProtocolException.ERR_PROTO_SYNC) {
                    throw new ProtocolException(ProtocolException.ERR_PROTO_SEND);
                } else {
                    DebugLog.logError("EcrProtocolHost", "sendFrame EcrProtocolException: " + ex.getLocalizedMessage());
                    DebugLog.logError("EcrProtocolHost", "sendFrame recvMsg error (timeout(recv nothing,not enough data), data format error, lrc check error), try resend fram");
                }
            }
        }

        DebugLog.logError("EcrProtocolHost", "sendFrame retry recv frame fail");
        throw new ProtocolException(ProtocolException.ERR_PROTO_RECV);
    }

    /**
     * Syncs first if no sizes are known, refuses payloads larger than packSize, and then sends
     * frameSize slices in order.
     */
    private void sendPack(byte[] sendData) throws ProtocolException {
        if (!isConnected()) {
            DebugLog.logWarning("EcrProtocolHost", "sendPack isConnect false");
            throw new ProtocolException(ProtocolException.ERR_PROTO_CONN);
        }

        DebugLog.logInfo("EcrProtocolHost", "begin sendPack  this.packSize="
                + packSize + ", this.packNo=" + packNo + ", this.frameSize=" + frameSize);
        if ((packSize <= 0) || (frameSize <= 0)) {
            syncWithSlave();
        }
        DebugLog.logInfo("EcrProtocolHost", "begin sendPack  sendData.length=" + sendData.length);
        if (sendData.length > packSize) {
            throw new ProtocolException(ProtocolException.ERR_PROTO_PACKAGE_TOO_LONG);
        }

        frameNo = 0;
        DebugLog.logDebug("EcrProtocolHost", "sendPack begin send data");
        // Ceiling division, used only for the log: 2500 bytes with frameSize 1024 give (2500 +
        // 1023) / 1024 = 3 frames.
        int totalFrameNums = (sendData.length + frameSize - 1) / frameSize;
        DebugLog.logDebug("EcrProtocolHost", "sendPack this package include : " + totalFrameNums + " frame");

        // Empty sendData skips the loop, so nothing is written. The loop has no increment because
        // each branch advances frmPos by the slice it copied, and a resync sets it back to 0.
        for (int frmPos = 0; frmPos < sendData.length; ) {
            frameNo++;
            boolean isLast;
            byte[] frameData;

            // The strict less-than makes a slice that reaches the end exactly into the last frame.
            // With 2500 bytes and frameSize 1024, slices start at 0 and 1024, and the one at 2048
            // takes the remaining 452 bytes with etxEnd.
            if ((frmPos + frameSize) < sendData.length) { //是否是最后一帧
                isLast = false;
                frameData = new byte[frameSize];
                System.arraycopy(sendData, frmPos, frameData, 0, frameSize);
                frmPos += frameSize;
            } else {
                isLast = true;
                DebugLog.logDebug("EcrProtocolHost", "sendPack last remain bytes = " + (sendData.length - frmPos));
                frameData = new byte[sendData.length - frmPos];
                System.arraycopy(sendData, frmPos, frameData, 0, sendData.length - frmPos);
                frmPos += (sendData.length - frmPos);
            }

            // A 0 after the last frame ends the pack; a 0 after an earlier frame moves on to the
            // next slice.
            int nRet = sendFrame(frameData, isLast);  //包内帧发送失败，需要重新开始一包的发送
            if (nRet == 0) {
                if (isLast) {
                    DebugLog.logDebug("EcrProtocolHost", "sendPack send package: " + packNo + " success");
                    return;
                }
            } else if (nRet == 1) {
                DebugLog.logInfo("EcrProtocolHost", "sendPack try resend whole package");
                // After a resync the whole pack is sent again from its first byte as frame 1, with
                // packNo set to 1000 by the sync; frameSize is read again on each pass, so the
                // slices follow the new sizes.
                frameNo = 0;
                frmPos = 0;
            }
        }
    }


    /**
     * Waits for frame frameNo of pack packNo, with three tries. Report frames are ACKed as frame 1
     * and answered through reportHandler and sendReportResp. A repeat of the previous frame is
     * ACKed again so the peer can move on, and that uses a try. Checksum and format errors send a
     * NAK for frameNo and retry; other errors propagate.
     */
    private void receiveDataFrame(FrameResult result) throws ProtocolException {
        if (!isConnected()) {
            DebugLog.logWarning("EcrProtocolHost", "recvDataFram isConnect false");
            throw new ProtocolException(ProtocolException.ERR_PROTO_CONN);
        }

        DebugLog.logInfo("EcrProtocolHost", "recvDataFrame try to recv package: " + packNo + " frame: " + frameNo);
        FrameBuffer buffer = new FrameBuffer();
        for (int i = 0; i < 3; i++) {
            try {
                short peerPackNo;
                short peerFrameNo;
                receiveFrame(buffer);
                peerPackNo = HexUtils.readShort(buffer.head, 2); //当前包号
                peerFrameNo = HexUtils.readShort(buffer.head, 4);//当前帧号
                DebugLog.logDebug("EcrProtocolHost", "recvDataFrame peerPackNo = " + peerPackNo);
                DebugLog.logDebug("EcrProtocolHost", "recvDataFrame peerFrameNo = " + peerFrameNo);

                DebugLog.logDebug("EcrProtocolHost", "recvDataFrame this.packNo = " + packNo);
                DebugLog.logDebug("EcrProtocolHost", "recvDataFrame this.frameNo = " + frameNo);

                // With no handler, a pack-3 frame reaches the control-frame branch below and is
                // dropped.
                if ((reportHandler != null) && (peerPackNo == 3)) {
                    DebugLog.logDebug("EcrProtocolHost", "recvDataFrame has received reported frame");
                    sendConfirmFrame(1, ack);
                    byte[] reportRsp = reportHandler.handleReport(buffer.data);
                    sendReportResp(reportRsp);
                    i--; // a reported frame does not use up a retry
                    continue; // 继续接收数据帧
                }

                // syncWithSlave resets packNo to 1000; the frame itself is then dropped as a
                // control frame and uses up a try.
                if (peerPackNo == 2) {
                    DebugLog.logDebug("EcrProtocolHost", "recvDataFrame, received out step frame, request to sync...");
                    syncWithSlave();
                }
                if (peerPackNo < 1000) { //控制帧, 丢弃
                    // >1000 为正常帧号, <1000 为通信控制保留
                    DebugLog.logDebug("EcrProtocolHost", "recvDataFrame, received control frame, discard, continue recv data frame");
                    continue;
                }
                // 数据帧
                if ((peerPackNo != packNo) || ((peerFrameNo != frameNo)
                        && (peerFrameNo != (frameNo - 1)))) {
                    DebugLog.logDebug("EcrProtocolHost", "recvDataFrame outof step, request do sync, then terminate recv");
                    syncWithSlave();
                    break;
                }

                if (peerFrameNo == (frameNo - 1)) { // 收到上一帧的数据帧, 发送ACK , 继续接收数据帧
                    DebugLog.logDebug("EcrProtocolHost", "recvDataFrame it is previous frame, discard, send ACK and continue to recv...");
                    sendConfirmFrame(peerFrameNo, ack);
                    continue;
                }

                //消息正确
                DebugLog.logDebug("EcrProtocolHost", "recvDataFrame recv package: " + packNo + " frame: " + frameNo + " success");

                // The ACK goes out before the data is handed back, so the peer sees it even if
                // later steps in the caller fail.
                sendConfirmFrame(frameNo, ack);

                result.data = buffer.data;
                // receiveFrame has already rejected any other end byte, so exactly one of these
                // branches applies.
                if (buffer.tail[1] == etxNext) { //接收到是否是最后一帧
                    DebugLog.logWarning("EcrProtocolHost", "recvDataFrame has next frame, continue to recv next frame");
                    result.hasMoreFrames = true;
                } else if (buffer.tail[1] == etxEnd) {
                    DebugLog.logWarning("EcrProtocolHost", "recvDataFrame last frame");
                    result.hasMoreFrames = false;
                }
                return;
            } catch (ProtocolException e) {
                DebugLog.logError("EcrProtocolHost", "recvDataFrame, e:" + e);
                if ((e.getExceptionCode() == ProtocolException.ERR_PROTO_CHECKSUM) || (e.getExceptionCode() == ProtocolException.ERR_PROTO_DATA_FORMAT)) {
                    DebugLog.logError("EcrProtocolHost", "recvDataFrame LRC error, send NAK, continue recv...");
                    sendConfirmFrame(frameNo, nak);
                    continue;
                }
                DebugLog.logError("EcrProtocolHost", "recvDataFrame EcrProtocolException: " + e.getMessage());
                throw e;
            }
        }

        DebugLog.logError("EcrProtocolHost", "recvDataFrame retry recv frame fail");
        throw new ProtocolException(ProtocolException.ERR_PROTO_RECV);
    }
}
