package com.calvotro.core.emv.tlv;

import com.calvotro.core.card.CardUtils;
import com.calvotro.core.emv.util.ByteEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Ordered list of tag/value records kept in insertion order. Reads hand out deep copies of the
 * stored arrays.
 */
public final class TlvList {
  /**
   * Encodable list of generic tag/value records.
   */
  private final List<CardUtils> records;

  /**
   * Orders records by ascending getHeadLong. Equal values compare as 0.
   */
  static final class TagOrderComparator implements Comparator {
    private TagOrderComparator(){}
    @Override
    public final int compare(Object obj1, Object obj2) {
      CardUtils entry1 = (CardUtils) obj1;
      CardUtils entry2 = (CardUtils) obj2;
      final long endianOrderLongTag1 = entry1.getHeadLong();
      final long endianOrderLongTag2 = entry2.getHeadLong();
      if (endianOrderLongTag1 == endianOrderLongTag2) {
        return 0;
      }
      return ((endianOrderLongTag1 - endianOrderLongTag2) < 0) ? -1 : 1;
    }
  }

  // Constructs an empty Tag Length Value collection
  public TlvList() {
    records = new ArrayList<CardUtils>();
  }

  public final void addRecord(CardUtils tlv) {
    records.add(tlv);
  }

  /**
   * Each copy gets fresh head and tail arrays, so changing the result leaves this list untouched.
   */
  public final List<CardUtils> copyRecords() {
    final List<CardUtils> copiedRecords = new ArrayList<CardUtils>(records.size());
    for (CardUtils record : records){
      copiedRecords.add(new CardUtils(
          Arrays.copyOf(record.getHead(), record.getHead().length),
          Arrays.copyOf(record.getTail(), record.getTail().length)));
    }
    return copiedRecords;
  }

  /**
   * The result is a position in the tag-sorted copy, not in insertion order, unless records were
   * added in tag order. Returns -1 when no head matches byte for byte.
   */
  public final int findIndex(byte[] head) {
    final List<CardUtils> tagsCopy = this.copyRecords();
    Collections.sort(tagsCopy, new TagOrderComparator());
    for (int i = 0; i < tagsCopy.size(); i++) {
      byte[] tag = tagsCopy.get(i).getHead();
      if (Arrays.equals(head, tag)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Encodes the tags in the order of the tags in the list,
   * and each tag itself is encoded with the number of bytes
   * as given in the parameter type
   * @param type number of bytes for each tag
   * @return the collection of tags and their corresponding values, encoded in TLV format
   */
  public final byte[] encode(int type) {
    try {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      List<CardUtils> copiedRecords = copyRecords();
      for (CardUtils record : copiedRecords) {
        baos.write(record.toPrefixedBytes(type));
      }
      return baos.toByteArray();
    } catch (IOException e) {
      // Callers get null rather than an exception if writing a record fails.
      return null;
    }
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("GenericTagCollection: \n");
    for (CardUtils r : copyRecords()) {
      sb.append("  ").append(r.toString()).append("\n");
    }
    return sb.toString();
  }

  /**
   * Parses the input, according to a given parse type, assumes each tag-len-val segment has its length decoded using 2 bytes
   * @param input tag-len-value sequence to parse
   * @param type the number of bytes for the tag of each TLV segment
   * @return a TlvList object containing the given values with tags of the given number of bytes
   */
  public static TlvList parse(byte[] input, int type) {
    TlvList collection = new TlvList();
    int index = 0;
    while (index < input.length) {
      // Parse the tag (of a predetermined length)
      if (index + type > input.length) {
        // A record cut short here drops it and everything after it, with no error. Empty input
        // yields an empty list.
        break;
      }
      byte[] head = new byte[type];
      System.arraycopy(input, index, head, 0, head.length);
      index += head.length;
      // Parse the length
      int valLength = 2;
      if (index + valLength > input.length) {
        break;
      }
      byte[] lengthBytes = new byte[valLength];
      System.arraycopy(input, index, lengthBytes, 0, lengthBytes.length);
      index += lengthBytes.length;
      final int length = ByteEncoder.decodeInt(lengthBytes, 0, valLength);
      // Parse the val
      if (index + length > input.length) {
        // A length larger than the bytes left also ends parsing instead of throwing.
        break;
      }
      byte[] tail = new byte[length];
      System.arraycopy(input, index, tail, 0, tail.length);
      index += tail.length;

      // Add the TLV entry to the collection.
      CardUtils tlv = new CardUtils(head, tail);
      collection.addRecord(tlv);
    }
    return collection;
  }
}
