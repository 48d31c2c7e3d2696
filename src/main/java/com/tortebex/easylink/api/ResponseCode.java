/*
 * Maps each numeric return code of the SDK calls to a short English message through one switch.
 * Codes with a named constant here or in ProtocolException are matched by name, while the key host
 * codes 303 to 1202 appear only as literals. Any code not listed falls to the default branch.
 */
package com.tortebex.easylink.api;

import app.protocol.ProtocolException;

/**
 * Return codes of the EasyLink calls and their messages: 0 is success, negative codes come from
 * the framed link (see app.protocol.ProtocolException), the others from the manager, the reader
 * or the key injection host.
 */
public class ResponseCode {
    public static final int OK = 0;
    /**
     * Codes 1001 to 1008 cover connection, parameter, file and download failures, and 2001 to 2006
     * cover transaction and key failures.
     */
    public static final int EL_CONNECT_ALREADY_CONNECTED = 1001;
    public static final int EL_CONNECT_DEVICE_NOT_FOUND = 1002;
    public static final int EL_CONNECT_FAILED = 1003;
    public static final int EL_NOT_CONNECTED = 1004;
    public static final int EL_PARAM_INVALID = 1005;
    public static final int EL_DATA_FORMAT_ERROR = 1006;
    public static final int EL_FILE_ERROR = 1007;
    public static final int EL_DOWNLOAD_CANCELLED = 1008;
    public static final int EL_TRANS_CANCELLED = 2001;
    public static final int EL_TRANS_TIMEOUT = 2002;
    public static final int EL_UNSUPPORTED_COMMAND = 2003;
    public static final int EL_KEY_NOT_FOUND = 2004;
    public static final int EL_KCV_MISMATCH = 2005;
    public static final int EL_NO_TRANSACTION = 2006;
    /**
     * Sits with the key host literals 1201 and 1202 in the message table rather than with the
     * other 1001 to 1008 codes.
     */
    public static final int EL_RKI_SERVER_REFUSED = 1203;

    /**
     * Unlisted codes keep their number in the text, so 9999 gives "Unknown error (9999)". Java
     * rejects duplicate case labels, so a new constant equal to any value already listed, the
     * ProtocolException ones included, stops this class from compiling.
     */
    public static String getRespCodeMsg(int code) {
        switch (code) {
            case OK: return "Success";
            case EL_CONNECT_ALREADY_CONNECTED: return "Device already connected";
            case EL_CONNECT_DEVICE_NOT_FOUND: return "Device not found";
            case EL_CONNECT_FAILED: return "Connection failed";
            case EL_NOT_CONNECTED: return "Device not connected";
            case EL_PARAM_INVALID: return "Invalid parameter";
            case EL_DATA_FORMAT_ERROR: return "Data format error";
            case EL_FILE_ERROR: return "File error";
            case EL_DOWNLOAD_CANCELLED: return "Download cancelled";
            case EL_TRANS_CANCELLED: return "Transaction cancelled";
            case EL_TRANS_TIMEOUT: return "Timed out waiting for card";
            case EL_UNSUPPORTED_COMMAND: return "Command not supported";
            case EL_KEY_NOT_FOUND: return "Key not found";
            case EL_KCV_MISMATCH: return "Key check value mismatch";
            case EL_NO_TRANSACTION: return "No transaction in progress";
            // These key host codes have no constant in this class, so the switch matches them only
            // by number.
            case 303: return "RKI server timeout";
            case 305: return "Network not available";
            case 307: return "RKI server disconnected";
            case 308: return "RKI server not connected";
            case 309: return "RKI send error";
            case 310: return "RKI receive error";
            case 602: return "RKI server address invalid";
            case 1201: return "RKI server connection failed";
            case 1202: return "RKI certificate error";
            case EL_RKI_SERVER_REFUSED: return "RKI server refused the request";
            // ERR_PROTO_DATA_FORMAT and EL_DATA_FORMAT_ERROR share the text "Data format error",
            // so the message alone does not tell which layer failed.
            case ProtocolException.ERR_PROTO_CONN: return "Link not connected";
            case ProtocolException.ERR_PROTO_SEND: return "Link send error";
            case ProtocolException.ERR_PROTO_RECV: return "Link receive error";
            case ProtocolException.ERR_PROTO_PACKAGE_TOO_LONG: return "Package too long";
            case ProtocolException.ERR_PROTO_NO_ENOUGH_DATA: return "Not enough data";
            case ProtocolException.ERR_PROTO_CHECKSUM: return "Checksum error";
            case ProtocolException.ERR_PROTO_DATA_FORMAT: return "Data format error";
            case ProtocolException.ERR_PROTO_SYNC: return "Link sync failed";
            default: return "Unknown error (" + code + ")";
        }
    }
}
