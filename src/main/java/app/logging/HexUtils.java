package app.logging;

public class HexUtils {
    private static final char[] HEX_DIGITS = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
    };

    /**
     * Returns the given byte array as a hex string. The resulting string will contain
     * 2 times the number of characters as the number of bytes in the provided array.
     *
     * @param bytes The bytes to convert to a hex string.  May be {@code null} in which case
     *        this method returns {@code null}
     * @return the hex string, or {@code null} if the input is {@code null}
     */
    public static String toHex(byte[] bytes) {
        if (null == bytes) {
            return null;
        }
        // Two characters per byte, so an empty array yields an empty string.
        StringBuilder buffer = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking before the shift keeps the index in 0..15. For example, byte 0xA7 (-89)
            // appends 'A' and then '7'.
            buffer.append(HEX_DIGITS[(b & 0xF0) >>> 4]);
            buffer.append(HEX_DIGITS[(b & 0x0F)]);
        }
        return buffer.toString();
    }

    /**
     * Returns the big-endian short at the given offset in the byte array.
     *
     * @param bytes The bytes from which to extract the short
     * @param offset The offset within {@code bytes} at which to extract the short
     * @return the extracted short
     */
    public static short readShort(byte[] bytes, int offset) {
        // Reads bytes at offset and offset+1, so at least two must remain. The masks drop each
        // byte's sign extension, so 0x12, 0xFF gives 0x12FF.
        return (short) (
                ((bytes[offset +  0] << 8) & 0xFF00) |
                ((bytes[offset +  1])      & 0x00FF)
        );
    }

    /**
     * Returns the big-endian int at the given offset in the byte array.
     *
     * @param bytes The bytes from which to extract the int
     * @param offset The offset within {@code bytes} at which to extract the int
     * @return the extracted int
     */
    public static int readInt(byte[] bytes, int offset) {
        // Needs four bytes from offset. The masks stop negative bytes from setting higher bits, so
        // 0x00, 0x00, 0x01, 0x02 gives 258.
        return
                ((bytes[offset +  0] << 24) & 0xFF000000) |
                ((bytes[offset +  1] << 16) & 0x00FF0000) |
                ((bytes[offset +  2] <<  8) & 0x0000FF00) |
                ((bytes[offset +  3])       & 0x000000FF);
    }

}
