/*
 * Encodes KCV and key-transfer structures into request byte arrays, builds a one-field status JSON
 * string, and decodes a contactless card-info reply into a PiccCardInfo. Both encoders write
 * fields into a 1024-byte buffer, flip it, and copy out only the bytes written.
 */
package com.tortebex.easylink.util;

import android.text.TextUtils;

import com.tortebex.easylink.model.KcvInfo;
import com.tortebex.easylink.model.KeyInfo;
import com.tortebex.easylink.model.picc.PiccCardInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketCodec {

    /**
     * Layout: check mode byte, check length byte, check bytes. The length is stored in one byte,
     * so lengths over 255 wrap. Little-endian order has no effect because only single bytes are
     * written.
     */
    public static byte[] encodeKcvInfo(KcvInfo kcvInfo) {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        ((Buffer) buffer).clear();
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.put(kcvInfo.getCheckMode());
        buffer.put((byte) kcvInfo.getCheckBuf().length);
        buffer.put(kcvInfo.getCheckBuf(), 0, kcvInfo.getCheckBuf().length);
        ((Buffer) buffer).flip();
        byte[] request = new byte[buffer.limit()];
        buffer.get(request);
        return request;
    }

    /**
     * Layout: source type, source index, destination type, destination index, value length, then
     * that many bytes of the value. The value array must hold at least that many bytes.
     */
    public static byte[] encodeKeyInfo(KeyInfo keyInfo) {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        ((Buffer) buffer).clear();
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.put(keyInfo.getSrcKeyType());
        buffer.put(keyInfo.getSrcKeyIndex());
        buffer.put(keyInfo.getDstKeyType());
        buffer.put(keyInfo.getDstKeyIndex());
        buffer.put(keyInfo.getDstKeyLen());
        buffer.put(keyInfo.getDstKeyValue(), 0, keyInfo.getDstKeyLen());
        ((Buffer) buffer).flip();
        byte[] request = new byte[buffer.limit()];
        buffer.get(request);
        return request;
    }

    /**
     * Returns {"statusMessage":message} as a string, or null when message is null because
     * putIfPresent then adds nothing.
     */
    public static String buildStatusJson(String message) {
        JSONObject statusObj = new JSONObject();

        putIfPresent(statusObj, "statusMessage", message);
        return statusObj.has("statusMessage") ? statusObj.toString() : null;
    }

    /**
     * Skips an empty or null key and a null value. A JSONException is logged and not thrown, so
     * the object stays unchanged.
     */
    public static void putIfPresent(JSONObject jsonObject, String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }

        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Layout: [type][serial length][serial][cid][other length, 2 bytes big-endian][other]. Each
     * field is set only when enough bytes remain, so a short array leaves later fields untouched.
     * Example: 01 02 AA BB 07 00 01 CC gives type 1, serial AABB, cid 7, other length 1 and other
     * {CC}.
     */
    public static void parseCardInfo(byte[] cardInfoBytes, PiccCardInfo piccCardInfo) {
        if (cardInfoBytes.length > 0) {
            piccCardInfo.setCardType(cardInfoBytes[0]);
            if (cardInfoBytes.length > 1) {
                int sNLen = cardInfoBytes[1] & 0xFF;
                if (cardInfoBytes.length >= (1 + 1 + sNLen)) {
                    byte[] sNInfo = new byte[sNLen];
                    System.arraycopy(cardInfoBytes, 2, sNInfo, 0, sNLen);
                    piccCardInfo.setSerialInfo(sNInfo);
                    if (cardInfoBytes.length > (1 + 1 + sNLen)) {
                        piccCardInfo.setCid(cardInfoBytes[2 + sNLen]);
                        if (cardInfoBytes.length >= (5 + sNLen)) {
                            int otherLen = ((cardInfoBytes[3 + sNLen] & 0xFF) << 8) + (cardInfoBytes[4 + sNLen] & 0xFF);
                            LogUtils.d("otherLen = "+otherLen);
                            // Copies the other bytes only when the declared length fits in what
                            // remains; extra trailing bytes are ignored.
                            if (otherLen <= cardInfoBytes.length - (5 + sNLen)) {
                                byte[] otherInfo = new byte[otherLen];
                                System.arraycopy(cardInfoBytes, 5 + sNLen, otherInfo, 0, otherLen);
                                piccCardInfo.setOther(otherInfo);
                            }
                        }
                    }
                }
            }
        }
    }
}
