/*
 * Drives a card reader from the host side. A singleton, one per application context, holds the
 * transport and protocol host that connect creates. Each command except cancel goes through
 * exchange: it sends the command under a lock, waits for one reply, copies the reply data to the
 * caller's stream and returns the reply's return code. handleReport is handed to the protocol host
 * to answer reports, such as a request to choose an application. Key injection reads the reader's
 * serial through getData, talks to the key host through RkiClient and writes each key back through
 * exchange.
 */
package com.tortebex.easylink.api;

import android.content.Context;

import app.device.search.DeviceSearch;
import app.ecr.link.transport.Transport;
import app.logging.EcrProtocolHost;
import app.logging.HexUtils;
import app.protocol.ProtocolException;

import com.tortebex.easylink.Transmit.CommResult;
import com.tortebex.easylink.Transmit.RkiClient;
import com.tortebex.easylink.device.DeviceInfo;
import com.tortebex.easylink.listener.FileDownloadListener;
import com.tortebex.easylink.listener.IRKIStatusListener;
import com.tortebex.easylink.listener.IReportStatusListener;
import com.tortebex.easylink.model.AppSelectResponse;
import com.tortebex.easylink.model.DataModel;
import com.tortebex.easylink.model.KcvInfo;
import com.tortebex.easylink.model.KeyInfo;
import com.tortebex.easylink.model.TLVDataObject;
import com.tortebex.easylink.util.ByteUtils;
import com.tortebex.easylink.util.LogUtils;
import com.tortebex.easylink.util.PacketCodec;
import com.tortebex.easylink.util.tlv.TLVUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.SecureBoardSession.protocol.command.CommandSet.CommandCode;

/**
 * The host's side of an EasyLink reader. Each call is one exchange of packs over EcrProtocolHost
 * (request [command 2][payload], reply [command 2][return code 2][data]); the link comes from
 * DeviceSearch. Remote key injection talks to the key host through RkiClient and writes the keys
 * it gets into the reader. Calls return 0 or a code of ResponseCode.
 */
public class EasyLinkSdkManager {
    private static final String VERSION_NAME = "EasyLink SDK 1.06.0032";
    /**
     * connect's device search waits up to 30 s and ordinary replies 5 s. startTransaction raises
     * the read timeout to 60 s while a card is awaited.
     */
    private static final long SEARCH_TIMEOUT_MS = 30000L;
    private static final int READ_TIMEOUT_MS = 5000;
    private static final int CARD_TIMEOUT_MS = 60000;
    /**
     * File download sends at most 4096 content bytes per exchange.
     */
    private static final int FILE_CHUNK = 4096;
    // Certificates of the key host, tried in this order
    private static final String[] RKI_CERT_FILES = {"rki_ca.pem", "rki_ca.pem"};
    // Commands to the key host: keys for a serial, confirm they are written, unbind a serial
    private static final byte RKI_CMD_KEY_REQUEST = 0x01;
    private static final byte RKI_CMD_CONFIRM = 0x02;
    private static final byte RKI_CMD_UNBIND = 0x03;
    // Report types the reader sends during a transaction
    private static final byte REPORT_SELECT_APP = 0x01;
    /**
     * Two-byte configuration tag that readSerialNumber asks for.
     */
    private static final byte[] TAG_SERIAL_NUMBER = {0x01, 0x01};

    private static EasyLinkSdkManager instance;

    private final Context context;
    private final DeviceSearch deviceSearch;
    /**
     * Serializes exchange so that one caller's reply cannot be taken by another. sendCancel does
     * not take this lock, so a cancel can go out while an exchange waits.
     */
    private final Object exchangeLock = new Object();
    /**
     * Volatile so that unsynchronized readers such as isConnected and exchange see what connect
     * and disconnect last wrote.
     */
    private volatile Transport transport;
    private volatile EcrProtocolHost host;
    private volatile DeviceInfo connectedDevice;
    private volatile IReportStatusListener reportStatusListener;

    private EasyLinkSdkManager(Context context) {
        this.context = context;
        this.deviceSearch = new DeviceSearch(context);
        LogUtils.init(context);
    }

    /**
     * One manager per application.
     */
    public static synchronized EasyLinkSdkManager getInstance(Context context) {
        // Matches on the application context: a call carrying a different application context
        // replaces the stored instance with a new one.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new EasyLinkSdkManager(app);
        }
        return instance;
    }

    public String getVersionName() {
        return VERSION_NAME;
    }

    public void setDebugMode(boolean debugMode) {
        LogUtils.getInstance().setDebugMode(debugMode);
    }

    /**
     * Connects the reader; 1001 when that reader is connected already. Another connected reader
     * is disconnected first.
     */
    public synchronized int connect(DeviceInfo deviceInfo) {
        DeviceInfo current = connectedDevice;
        // Only a live link to the same identifier returns early. A leftover connectedDevice whose
        // transport is no longer connected falls through to a fresh connect.
        if (isConnected() && current != null) {
            if (current.getIdentifier().equals(deviceInfo.getIdentifier())) {
                return ResponseCode.EL_CONNECT_ALREADY_CONNECTED;
            }
        }
        // Tears down the previous link before searching, so a failed search leaves the manager
        // disconnected.
        disconnect();
        Transport link = deviceSearch.searchAndConnect(deviceInfo.getIdentifier(), SEARCH_TIMEOUT_MS);
        if (link == null) {
            return ResponseCode.EL_CONNECT_DEVICE_NOT_FOUND;
        }
        // Set before the host is built, so each reply waits at most 5 s unless startTransaction
        // raises it.
        link.setReadTimeout(READ_TIMEOUT_MS);
        transport = link;
        host = new EcrProtocolHost(link, this::handleReport);
        // getConnectedDevice also checks the transport, so it returns null once the link drops,
        // even though this field stays set.
        connectedDevice = deviceInfo;
        LogUtils.i("connected " + deviceInfo.getIdentifier());
        return ResponseCode.OK;
    }

    public synchronized void disconnect() {
        Transport link = transport;
        // Fields are cleared before the link closes, so concurrent callers see not-connected
        // rather than a closing transport.
        transport = null;
        host = null;
        connectedDevice = null;
        if (link != null) {
            link.close();
        }
    }

    public boolean isConnected() {
        Transport link = transport;
        return link != null && link.isConnected();
    }

    public DeviceInfo getConnectedDevice() {
        return isConnected() ? connectedDevice : null;
    }

    public void registerReportStatusListener(IReportStatusListener listener) {
        reportStatusListener = listener;
    }

    /**
     * Reads the given tags (two bytes each for configuration data, EMV tags for transaction data).
     * out receives [length 2][the tags found, as tag-length-value].
     */
    public int getData(DataModel.DataType type, byte[] tags, ByteArrayOutputStream out) {
        // The payload is the data type's value byte followed by the raw tags. For example,
        // configuration data with the tag 01 01 sends [type][01][01].
        return exchange(CommandCode.CMD_PARAM_GET_DATA, concat(new byte[]{(byte) type.toValue()}, tags), out);
    }

    public int getData(DataModel.DataType type, List<byte[]> tags, ArrayList<TLVDataObject> out) {
        ByteArrayOutputStream tagBytes = new ByteArrayOutputStream();
        for (byte[] tag : tags) {
            tagBytes.write(tag, 0, tag.length);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int ret = getData(type, tagBytes.toByteArray(), data);
        if (ret != ResponseCode.OK) {
            return ret;
        }
        byte[] reply = data.toByteArray();
        // The first two reply bytes are the length and are skipped; parsing uses the rest. A reply
        // shorter than two bytes is a format error.
        if (reply.length < 2) {
            return ResponseCode.EL_DATA_FORMAT_ERROR;
        }
        ArrayList<TLVDataObject> objects = TLVUtils.unpackTLVs(type, Arrays.copyOfRange(reply, 2, reply.length));
        // A null from the parser means the TLV data is malformed; out is left untouched in that
        // case.
        if (objects == null) {
            return ResponseCode.EL_DATA_FORMAT_ERROR;
        }
        // Appends to out instead of replacing it, so entries already there are kept.
        out.addAll(objects);
        return ResponseCode.OK;
    }

    /**
     * Writes tag-length-value data; failedTags receives the tags the reader refused.
     */
    public int setData(DataModel.DataType type, byte[] tlvs, ByteArrayOutputStream failedTags) {
        return exchange(CommandCode.CMD_PARAM_SET_DATA, concat(new byte[]{(byte) type.toValue()}, tlvs), failedTags);
    }

    /**
     * Waits until a card is read (or the wait is cancelled or times out), asking the registered
     * listener when the reader needs an application chosen.
     */
    public int startTransaction() {
        Transport link = transport;
        if (link == null) {
            return ResponseCode.EL_NOT_CONNECTED;
        }
        // Waiting for a card can take long, so the read timeout is raised for this one exchange.
        // The finally block restores 5 s even if the exchange fails or throws.
        link.setReadTimeout(CARD_TIMEOUT_MS);
        try {
            return exchange(CommandCode.CMD_START_TRANS, new byte[0], null);
        } finally {
            link.setReadTimeout(READ_TIMEOUT_MS);
        }
    }

    public int completeTransaction() {
        return exchange(CommandCode.CMD_COMPLETE_TRANS, new byte[0], null);
    }

    public int clearTransData() {
        return exchange(CommandCode.CMD_CLEAR_TRANS_DATA, new byte[0], null);
    }

    /**
     * Sends a cancel frame at once, beside any exchange that is waiting.
     */
    public int sendCancel() {
        // Uses the host directly without exchangeLock, so it can run while startTransaction holds
        // the lock waiting for a card.
        EcrProtocolHost h = host;
        if (h == null) {
            return ResponseCode.EL_NOT_CONNECTED;
        }
        try {
            h.cancel();
            return ResponseCode.OK;
        } catch (ProtocolException e) {
            return e.getExceptionCode();
        }
    }

    /**
     * Sends a file in pieces of [name length 1][name][offset 4][total 4][bytes].
     */
    public int fileDownLoad(String filePath, FileDownloadListener listener) {
        File file = new File(filePath);
        byte[] content;
        try (FileInputStream in = new FileInputStream(file)) {
            content = ByteUtils.readAll(in);
        } catch (IOException e) {
            return ResponseCode.EL_FILE_ERROR;
        }
        byte[] name = file.getName().getBytes(StandardCharsets.UTF_8);
        int offset = 0;
        // A do-while loop, so an empty file still sends one piece with offset 0, total 0 and no
        // content bytes.
        do {
            // For example, a 10000-byte file goes as pieces at offsets 0, 4096 and 8192, carrying
            // 4096, 4096 and 1808 bytes.
            int n = Math.min(FILE_CHUNK, content.length - offset);
            ByteArrayOutputStream piece = new ByteArrayOutputStream();
            // Only the low byte of the name length is written, so the name has to stay under 256
            // bytes.
            piece.write(name.length);
            piece.write(name, 0, name.length);
            piece.write(intBytes(offset), 0, 4);
            piece.write(intBytes(content.length), 0, 4);
            piece.write(content, offset, n);
            int ret = exchange(CommandCode.CMD_FILE_DOWNLOAD, piece.toByteArray(), null);
            if (ret != ResponseCode.OK) {
                return ret;
            }
            offset += n;
            listener.onDownloadProgress(offset, content.length);
            // Cancel is checked only between pieces. Once the last piece is sent, the download
            // counts as complete.
            if (offset < content.length && listener.cancelDownload()) {
                return ResponseCode.EL_DOWNLOAD_CANCELLED;
            }
        } while (offset < content.length);
        return ResponseCode.OK;
    }

    /**
     * out receives [key type][key index][check value 3][key serial number 10].
     */
    public int getKeyInfo(byte keyType, byte keyIndex, ByteArrayOutputStream out) {
        return exchange(CommandCode.CMD_GET_KEY_INFO, new byte[]{keyType, keyIndex}, out);
    }

    public int rkiGetCertList(StringBuffer certList, IRKIStatusListener listener) {
        listener.onDisplayStatus("Reading certificate list");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Sends an empty payload. On success the reply data is decoded as UTF-8 and appended to
        // certList.
        int ret = exchange(CommandCode.CMD_GET_CERT_LIST, new byte[0], out);
        if (ret == ResponseCode.OK) {
            certList.append(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
        return ret;
    }

    /**
     * Asks the key host for this reader's keys, writes each into the reader with its check value,
     * then confirms to the host. The host answers [status][count] and per key [type][index]
     * [length][value][check value 3]; status 0 is accepted.
     */
    public int rkiRemoteKeyDownLoad(String rkiHost, String rkiPort, IRKIStatusListener listener) {
        String serial = readSerialNumber();
        if (serial == null) {
            return ResponseCode.EL_NOT_CONNECTED;
        }
        // A new client is created and connected for each call. The finally block disconnects it on
        // every path, early returns included.
        RkiClient client = connectRkiHost(rkiHost, rkiPort, listener);
        try {
            CommResult keys = client.transceive(RKI_CMD_KEY_REQUEST, serial.getBytes(StandardCharsets.UTF_8));
            int ret = hostStatus(keys);
            if (ret != ResponseCode.OK) {
                return ret;
            }
            byte[] data = keys.getData();
            // data[1] is the key count and the first key starts at offset 2.
            int count = data[1] & 0xFF;
            int pos = 2;
            for (int i = 0; i < count; i++) {
                // For example, a 16-byte key at pos 2 has its type at 2, index at 3, length at 4,
                // value at 5..20 and check value at 21..23. The next key starts at 24, which
                // matches pos += 6 + len.
                int len = data[pos + 2] & 0xFF;
                KeyInfo key = new KeyInfo((byte) 0, (byte) 0, data[pos], data[pos + 1],
                        Arrays.copyOfRange(data, pos + 3, pos + 3 + len));
                KcvInfo kcv = new KcvInfo((byte) 1, Arrays.copyOfRange(data, pos + 3 + len, pos + 6 + len));
                pos += 6 + len;
                listener.onDisplayStatus("Writing key " + (i + 1) + " of " + count);
                // Each key goes to the reader with its check value in one write. The first refused
                // key ends the download before the host gets any confirmation.
                ret = exchange(CommandCode.CMD_WRITE_KEY,
                        concat(PacketCodec.encodeKeyInfo(key), PacketCodec.encodeKcvInfo(kcv)), null);
                if (ret != ResponseCode.OK) {
                    return ret;
                }
            }
            // Confirmation is sent only after all count keys have been written.
            ret = hostStatus(client.transceive(RKI_CMD_CONFIRM, serial.getBytes(StandardCharsets.UTF_8)));
            if (ret == ResponseCode.OK) {
                listener.onDisplayStatus(count + " keys injected");
            }
            return ret;
        } finally {
            client.disconnect();
        }
    }

    public int rkiUnBindDevice(String rkiHost, String rkiPort, IRKIStatusListener listener) {
        String serial = readSerialNumber();
        if (serial == null) {
            return ResponseCode.EL_NOT_CONNECTED;
        }
        RkiClient client = connectRkiHost(rkiHost, rkiPort, listener);
        try {
            return hostStatus(client.transceive(RKI_CMD_UNBIND, serial.getBytes(StandardCharsets.UTF_8)));
        } finally {
            client.disconnect();
        }
    }

    private RkiClient connectRkiHost(String rkiHost, String rkiPort, IRKIStatusListener listener) {
        RkiClient client = new RkiClient(context, rkiHost, rkiPort, RKI_CERT_FILES, listener);
        listener.onDisplayStatus("Connecting to key injection host");
        client.connect(true);
        return client;
    }

    /**
     * An error code from the client wins. Otherwise the first data byte decides the result, and
     * empty data counts as refused.
     */
    private static int hostStatus(CommResult result) {
        if (result.getReturnCode() != 0) {
            return result.getReturnCode();
        }
        byte[] data = result.getData();
        return data.length > 0 && data[0] == 0 ? ResponseCode.OK : ResponseCode.EL_RKI_SERVER_REFUSED;
    }

    private String readSerialNumber() {
        ArrayList<TLVDataObject> out = new ArrayList<>();
        List<byte[]> tags = new ArrayList<>();
        tags.add(TAG_SERIAL_NUMBER);
        // Any failure or an empty result gives null, which the key-host calls report as not
        // connected.
        if (getData(DataModel.DataType.CONFIGURATION_DATA, tags, out) != ResponseCode.OK || out.isEmpty()) {
            return null;
        }
        // Only the first returned object is used; its bytes are decoded as UTF-8 and trimmed.
        return new String(out.get(0).getValue(), StandardCharsets.UTF_8).trim();
    }

    /**
     * Report [type 1][count 1] and per application [label length][label][AID length][AID hex]
     * is answered [0][chosen index], or [1] when none is chosen. Other reports get [0].
     */
    private byte[] handleReport(byte[] report) {
        // A report that is not an application-selection request, or that is too short to hold a
        // count, is answered with [0].
        if (report.length < 2 || report[0] != REPORT_SELECT_APP) {
            return new byte[]{0};
        }
        List<String> labels = new ArrayList<>();
        List<String> aids = new ArrayList<>();
        int pos = 2;
        // Each entry is a length byte followed by that many UTF-8 bytes, read twice: label, then
        // AID. For example, [4]VISA[2]A0 gives the label VISA and the AID A0.
        for (int i = 0; i < (report[1] & 0xFF); i++) {
            int len = report[pos++] & 0xFF;
            labels.add(new String(report, pos, len, StandardCharsets.UTF_8));
            pos += len;
            len = report[pos++] & 0xFF;
            aids.add(new String(report, pos, len, StandardCharsets.UTF_8));
            pos += len;
        }
        IReportStatusListener listener = reportStatusListener;
        // The listener is read once into a local. With none registered, the reply is [1].
        AppSelectResponse response = listener == null ? null : listener.onSelectApp("", 0, labels, aids);
        if (response != null && "SUCCESS".equals(response.getStatus())
                && response.getAppList() != null && !response.getAppList().isEmpty()) {
            // Only the first application in the listener's list is sent back, as its index byte.
            return new byte[]{0, (byte) response.getAppList().get(0).getAppIndex()};
        }
        return new byte[]{1};
    }

    private int exchange(CommandCode command, byte[] payload, ByteArrayOutputStream data) {
        // The 16-bit command code goes big-endian in front of the payload; for example, code
        // 0x0102 gives [01][02].
        byte[] request = concat(new byte[]{(byte) (command.getCode() >> 8), (byte) command.getCode()}, payload);
        synchronized (exchangeLock) {
            EcrProtocolHost h = host;
            // Checked after the lock is taken, so a caller that waited behind another exchange
            // sees any disconnect that happened meanwhile.
            if (h == null || !isConnected()) {
                return ResponseCode.EL_NOT_CONNECTED;
            }
            try {
                LogUtils.i("sendValue:" + HexUtils.toHex(
                        command == CommandCode.CMD_WRITE_KEY ? Arrays.copyOf(request, 2) : request));
                h.send(request);
                byte[] reply = h.receive();
                LogUtils.d("recvValue:" + HexUtils.toHex(reply));
                // A reply must echo the request's two command bytes and hold a two-byte return
                // code. Anything else is a format error, and no data is copied.
                if (reply.length < 4 || reply[0] != request[0] || reply[1] != request[1]) {
                    return ResponseCode.EL_DATA_FORMAT_ERROR;
                }
                if (data != null) {
                    data.write(reply, 4, reply.length - 4);
                }
                // The return code comes from reply bytes 2 and 3; the data has already been
                // copied, whatever that code is.
                return HexUtils.readShort(reply, 2);
            } catch (ProtocolException e) {
                // A protocol failure returns the exception's own code instead of a ResponseCode
                // value.
                return e.getExceptionCode();
            }
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf pads with zeros up to the combined length, and b then fills the tail.
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static byte[] intBytes(int value) {
        // Big-endian; for example, 4096 becomes [00][00][10][00].
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
