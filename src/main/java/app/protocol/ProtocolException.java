/*
 * Pairs a checked exception with an integer code, so callers tell failures apart by number rather
 * than by subclass. Every code is negative: general and argument errors are -1 and -2, and
 * protocol errors run from -100 down to -110.
 */
package app.protocol;

public class ProtocolException extends Exception {
    public static final int ERR_GENERAL = -1;
    public static final int ERR_ARG = -2;

    public static final int ERR_PROTO_CONN = -100;
    public static final int ERR_PROTO_RECV = -102;
    public static final int ERR_PROTO_SEND = -101;
    public static final int ERR_PROTO_PACKAGE_TOO_LONG = -103;
    public static final int ERR_PROTO_NO_ENOUGH_DATA = -104;
    public static final int ERR_PROTO_CHECKSUM = -105;
    public static final int ERR_PROTO_DATA_FORMAT = -106;
    public static final int ERR_PROTO_NAKED = -107;
    public static final int ERR_PROTO_SYNC = -108;
    public static final int ERR_PROTO_NOT_CONFIRM = -109;
    public static final int ERR_PROTO_CANCEL = -110;

    private static final long serialVersionUID=1046731546738105203L;
    /**
     * No message is passed to the superclass, so getMessage() returns null and this code is the
     * only detail kept.
     */
    private int exceptionCode;

    public ProtocolException(int exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    /**
     * @return Returns the exceptionCode.
     */
    public int getExceptionCode() {
        return exceptionCode;
    }

}
