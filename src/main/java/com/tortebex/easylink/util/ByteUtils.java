/*
 * Gathers static helpers for the device link: reading a stream to its end, mapping a UI action
 * byte to its enum, finding the one service bound to an intent action, resolving a host to an IP
 * string, framing a payload with a length prefix and XOR check byte, testing IP literals,
 * computing a CRC-32 and formatting bytes as hex. Each method stands alone and none changes shared
 * state; toHex and toHexString both read the HEX_DIGITS table.
 */
package com.tortebex.easylink.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.pax.gl.utils.impl.Convert;
import com.tortebex.easylink.model.UIRespInfo.EUIActionType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

public class ByteUtils {
    /**
     * Upper-case digits indexed by nibble value 0–15, so a nibble maps straight to its character.
     */
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Reads the stream to its end without closing it. An IOException propagates as the original
     * exception.
     */
    public static byte[] readAll(InputStream input) throws IOException {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;

        while (true) {
            try {
                // read returns -1 only at end of stream; any other count, including 0, is appended
                // and the loop goes on.
                if (!(-1 != (n = input.read(buffer)))) {
                    break;
                }
            } catch (IOException e) {
                // sneakyThrow always throws the same IOException object, and the leading throw
                // lets the compiler treat this branch as ending here.
                throw ByteUtils.<RuntimeException>sneakyThrow(e);
            }
            output.write(buffer, 0, n);
        }

        return output.toByteArray();
    }

    /**
     * Only codes 0x00 to 0x06 map to an action type; any other byte returns null, which callers
     * must handle.
     */
    public static EUIActionType toUiActionType(byte btUiAction) {
        if (0x04 == btUiAction) {
            return EUIActionType.UI_ACTION_SIGNATURE;
        } else if (0x05 == btUiAction) {
            return EUIActionType.UI_ACTION_COMMENT_STAR;
        } else if (0x00 == btUiAction) {
            return EUIActionType.UI_ACTION_MESSAGE;
        } else if (0x01 == btUiAction) {
            return EUIActionType.UI_ACTION_INPUT;
        } else if (0x02 == btUiAction) {
            return EUIActionType.UI_ACTION_MENU;
        } else if (0x03 == btUiAction) {
            return EUIActionType.UI_ACTION_PICC_LIGHT;
        } else if (0x06 == btUiAction) {
            return EUIActionType.UI_ACTION_RFU;
        }
        return null;
    }

    /**
     * Returns an explicit intent only when exactly one installed service handles the action; when
     * none or several match, it logs an error and returns null.
     */
    public static Intent findServiceIntent(Context context, String action) {
        Intent intent = new Intent(action);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> searchResults = packageManager.queryIntentServices(intent, 0);
        if (searchResults == null || searchResults.isEmpty()) {
            LogUtils.e("No servers found.");
            return null;
        }
        if (searchResults.size() == 1) {
            // Copies the action intent and pins it to the single match's package and class.
            Intent serviceIntent = new Intent(intent);
            ServiceInfo serviceInfo = searchResults.get(0).serviceInfo;
            serviceIntent.setComponent(
                    new ComponentName(serviceInfo.applicationInfo.packageName, serviceInfo.name));
            return serviceIntent;
        }
        LogUtils.e("Multiple servers found.");
        return null;
    }

    public static String resolveHostIp(String host) {
        try {
            if (!host.contains("https://")) {
                host = "https://" + host;
            }
            URL url = new URL(host);
            return InetAddress.getByName(url.getHost()).getHostAddress();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Frame layout: 2-byte big-endian length, the data, then one check byte. For data {0x01,0x02}
     * the length bytes are 00 02, the check is 00^02^01^02 = 0x01, and the frame is 00 02 01 02
     * 01. Only the low 16 bits of the length are encoded.
     */
    public static byte[] buildFrame(byte[] data) {
        int frame_data_len = data.length;

        // 2byte length
        short len = (short) frame_data_len;
        byte[] lenb = new byte[2];
        Convert.shortToByteArray(len, lenb, 0, Convert.EEndian.BIG_ENDIAN);

        byte check_len = lenb[0];
        check_len ^= lenb[1];

        // Seeding the check with the length bytes makes it cover the header as well as the
        // payload.
        byte check_data = check_len;
        // check the data XOR
        for (byte b : data) {
            check_data ^= b;
        }

        int frame_size = 2;
        frame_size += frame_data_len;
        frame_size += 1;                    // lrc size

        byte[] frame = new byte[frame_size];

        int off = 0;
        frame[off++] = lenb[0];
        frame[off++] = lenb[1];

        System.arraycopy(data, 0, frame, off, data.length);
        off += data.length;

        frame[off++] = check_data;

        return frame;

    }

    /**
     * Matches dotted IPv4 with each octet from 0 to 255, or IPv6 in lower-case hex, either full or
     * with one "::". Upper-case hex digits do not match.
     */
    public static boolean isIpAddress(String address) {
        return address.matches("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)") ||
                address.matches("([a-f0-9]{1,4}(:[a-f0-9]{1,4}){7}|[a-f0-9]{1,4}(:[a-f0-9]{1,4}){0,7}::[a-f0-9]{0,4}(:[a-f0-9]{1,4}){0,7})");
    }

    /**
     * Bitwise reflected CRC-32: polynomial 0xEDB88320, initial value all ones, final inversion,
     * written big-endian into result[0..3]. The loop runs i from offset up to length, so length
     * acts as an exclusive end index, not a count.
     */
    public static void computeCrc32(byte[] result, byte[] pBuf, int offset, int length) {
        long crc32 = 0xFFFFFFFFL;
        for(int i = offset; i<length; i++) {
            long data = pBuf[i] & 0xFF;
            // XORs the input byte with the low byte of the running CRC, then shifts it eight
            // times, folding in the polynomial whenever the dropped bit is 1.
            data ^= ((short)(crc32 & 0xFF));

            for(short j = 0; j < 8; j++)
            {
                if((data & 0x01) > 0) {
                    data = data >> 1;
                    data = data ^ 0xEDB88320L;
                } else {
                    data = data >> 1;
                }
            }
            // Combines the processed byte with the CRC shifted right by 8 bits.
            crc32 = data ^ (crc32 >> 8);
        }
        long temp = ~crc32;
        result[0] = (byte)((temp >> 24) & 0xFF);
        result[1] = (byte)((temp >> 16) & 0xFF);
        result[2] = (byte)((temp >> 8) & 0xFF);
        result[3] = (byte)(temp & 0xFF);
    }

    /**
     * For example, (byte)0xA5 gives "A5". Masking with 240 isolates the high nibble even for
     * negative bytes.
     */
    public static String toHex(byte b) {
        StringBuilder sb = new StringBuilder(2);
        sb.append(HEX_DIGITS[(b & 240) >>> 4]);
        sb.append(HEX_DIGITS[b & 15]);
        return sb.toString();
    }

    /**
     * Formats the first len bytes as upper-case hex. A null array returns null, and a len larger
     * than the array throws.
     */
    public static String toHexString(byte[] b, int len) {
        if (b == null)
            return null;
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xF0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0F]);
        }

        return sb.toString();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
