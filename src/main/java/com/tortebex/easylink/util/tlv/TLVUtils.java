package com.tortebex.easylink.util.tlv;

import com.tortebex.easylink.model.DataModel;
import com.tortebex.easylink.model.TLVDataObject;

import java.util.ArrayList;

public class TLVUtils {
    /**
     * Splits tag-length-value data. Configuration tags are two bytes; transaction tags are EMV
     * tags, which run on while the low five bits of the first byte are all set and then while the
     * high bit is set. Lengths are BER: under 0x80 one byte, else 0x81 or 0x82 and one or two
     * length bytes. Returns null when the data stops inside an entry.
     */
    public static ArrayList<TLVDataObject> unpackTLVs(DataModel.DataType type, byte[] data) {
        ArrayList<TLVDataObject> list = new ArrayList<>();
        int pos = 0;
        while (pos < data.length) {
            int tagLen = type == DataModel.DataType.CONFIGURATION_DATA ? 2 : emvTagLength(data, pos);
            if (tagLen == 0 || pos + tagLen >= data.length) {
                return null;
            }
            byte[] tag = new byte[tagLen];
            System.arraycopy(data, pos, tag, 0, tagLen);
            pos += tagLen;
            int len = data[pos++] & 0xFF;
            if ((len & 0x80) != 0) {
                int count = len & 0x7F;
                if (count > 2 || pos + count > data.length) {
                    return null;
                }
                len = 0;
                for (int i = 0; i < count; i++) {
                    len = (len << 8) | (data[pos++] & 0xFF);
                }
            }
            if (pos + len > data.length) {
                return null;
            }
            byte[] value = new byte[len];
            System.arraycopy(data, pos, value, 0, len);
            pos += len;
            list.add(new TLVDataObject(tag, value));
        }
        return list;
    }

    /**
     * Length of the EMV tag at pos, or 0 when it runs past the data.
     */
    public static int emvTagLength(byte[] data, int pos) {
        int end = pos;
        if ((data[end] & 0x1F) == 0x1F) {
            do {
                end++;
                if (end >= data.length) {
                    return 0;
                }
            } while ((data[end] & 0x80) == 0x80);
        }
        return end - pos + 1;
    }
}
