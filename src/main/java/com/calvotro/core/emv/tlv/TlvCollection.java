package com.calvotro.core.emv.tlv;

import com.calvotro.core.emv.util.ByteEncoder;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entries are split into EMV, custom and contactless lists. The getters return the live
 * copy-on-write lists, so iterating one sees a snapshot while others add.
 */
public class TlvCollection {

  private List<TlvEntry> emvEntries;
  private List<TlvEntry> customEntries;
  private List<TlvEntry> contactlessEntries;

  public static enum TlvCategory {
    EMV,
    CONTACTLESS,
    CUSTOM
  }

  public TlvCollection() {
    emvEntries = new CopyOnWriteArrayList<TlvEntry>();
    customEntries = new CopyOnWriteArrayList<TlvEntry>();
    contactlessEntries = new CopyOnWriteArrayList<TlvEntry>();
  }

  public TlvCollection(byte[] tlvCfg) {
    emvEntries = new CopyOnWriteArrayList<TlvEntry>();
    customEntries = new CopyOnWriteArrayList<TlvEntry>();
    contactlessEntries = new CopyOnWriteArrayList<TlvEntry>();
    parseEntries(ByteBuffer.wrap(tlvCfg));
  }

  public final List<TlvEntry> getEmvEntries() {
    return emvEntries;
  }

  public final List<TlvEntry> getCustomEntries() {
    return customEntries;
  }

  public final List<TlvEntry> getContactlessEntries() {
    return contactlessEntries;
  }

  public final void addAll(List<TlvEntry> tlvEntries) {
    for (TlvEntry tlv : tlvEntries) {
      addEntry(tlv);
    }
  }

  /**
   * Null entries and entries whose tag cannot be encoded are dropped. Constructed entries go to
   * contactless before the custom check, so addEntry never files a constructed tag as custom.
   */
  private boolean addEntry(TlvEntry entry) {
    if (entry == null) {
      return false;
    }

    if (entry.encodeTag() == null) {
      return false;
    }

    // If it's contactless
    if (entry.constructed) {
      return contactlessEntries.add(entry);
    }

    if (entry.isCustom()) {
      return customEntries.add(entry);
    } else {
      return emvEntries.add(entry);
    }
  }

  /**
   * Unlike addEntry, the category comes from the caller and no tag check is made.
   */
  private void addToCategory(TlvEntry entry, TlvCategory category) {
    if (category == TlvCategory.CONTACTLESS) {
      contactlessEntries.add(entry);
    } else if (category == TlvCategory.CUSTOM) {
      customEntries.add(entry);
    } else if (category == TlvCategory.EMV) {
      emvEntries.add(entry);
    }
  }

  /**
   * Layout is three signed shorts (body length, contactless start, contactless length) followed by
   * the body. Offsets count from the body at byte 6, and curPos follows the buffer position
   * because the header is already read.
   */
  private void parseEntries(ByteBuffer cfg) {
    // Start with TAG length, contactless entries start and contactless entries length
    int tagsLength = cfg.getShort();
    int contactlessStart = cfg.getShort();
    int contactlessLen = cfg.getShort();

    // If we have config to parse
    if (tagsLength > 0) {
      // Start from the body
      int curPos = 6;
      while (curPos < (tagsLength + 6)) {
        boolean contactless = false;
        TlvCategory category = null;

        // A record's category depends only on where it starts. With body length 20, contactless
        // start 8 and length 8, records starting at body bytes 0-7 are EMV, 8-15 contactless and
        // 16-19 custom.
        int marker = 6;
        // If we haven't started the contactless yet
        if (curPos < (marker + contactlessStart)) {
          category = TlvCategory.EMV;
        } else if (curPos >= (marker + contactlessStart) &&
            curPos < (marker + contactlessStart + contactlessLen)) {
          category = TlvCategory.CONTACTLESS;
          contactless = true;
        } else {
          category = TlvCategory.CUSTOM;
        }

        // Only contactless records carry 4-byte tags.
        int tagLen = (contactless) ? 4 : 2;
        byte[] tag = new byte[tagLen];
        // ByteBuffer.get throws BufferUnderflowException if the body is shorter than its lengths
        // claim.
        cfg.get(tag);

        int valLen = cfg.getShort();
        byte[] val = new byte[valLen];
        cfg.get(val);

        curPos += (tagLen + 2 + valLen);

        AidUtils tagAid = AidUtils.fromBytes(tag);
        if (tagAid != null) {
          // If we have an aid, then we will send that instead
          TlvEntry entry = new TlvEntry(tagAid, contactless, val);
          addToCategory(entry, category);
        } else {
          // If no aid, then we just use the tag
          TlvEntry entry = new TlvEntry(tag, val, contactless);
          addToCategory(entry, category);
        }
      }
    }
  }

  /**
   * Parse the TLVs, each made of a 2 byte tag, a 2 byte length and the value.
   * Ignores any entries that do not contain an Aid.
   *
   * @param tlvMap TLV map that will be parsed
   * @param maxTagLength not used
   * @return the parsed collection, empty if <code>tlvMap</code> is null
   * @throws IllegalArgumentException if a value runs past the end of the buffer
   */
  public static TlvCollection parse(byte[] tlvMap, int maxTagLength) {
    TlvCollection collection = new TlvCollection();
    if (tlvMap == null) {
      return collection;
    }

    int position = 0;
    while (position < tlvMap.length) {
      // Parse the tag
      if (position + 2 > tlvMap.length) {
        // A trailing tag or length cut short ends parsing quietly, but a value running past the
        // buffer throws.
        break;
      }
      byte[] tagBytes = new byte[2];
      System.arraycopy(tlvMap, position, tagBytes, 0, tagBytes.length);
      position += 2;

      // Parse the length
      if (position + 2 > tlvMap.length) {
        break;
      }
      // Reads the two length bytes at position. The two increments step past both.
      final int length = ByteEncoder.decodeInt(tlvMap, position++, 2);
      position++;

      // Parse the value
      if (position + length > tlvMap.length) {
        throw new IllegalArgumentException("Invalid modified TLV buffer.");
      }
      byte[] val = new byte[length];
      System.arraycopy(tlvMap, position, val, 0, val.length);
      position += val.length;

      // Make sure the tag is a valid AID
      AidUtils aid = AidUtils.fromBytes(tagBytes);
      // Records whose tag is not an AID are skipped after their value is consumed.
      if (aid != null) {
        TlvEntry entry = new TlvEntry(aid, val);
        // Add the TLV entry to the collection
        collection.addEntry(entry);
      }
    }
    return collection;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (emvEntries != null && emvEntries.size() > 0) {
      sb.append("\tEMV:\n");
      for (final TlvEntry entry : emvEntries) {
        sb.append("\t\t").append(entry).append("\n");
      }
    }
    if (customEntries != null && customEntries.size() > 0) {
      sb.append("\tCustom:\n");
      for (final TlvEntry entry : customEntries) {
        sb.append("\t\t").append(entry).append("\n");
      }
    }
    if (contactlessEntries != null && contactlessEntries.size() > 0) {
      sb.append("\tContactless:\n");
      for (final TlvEntry entry : contactlessEntries) {
        sb.append("\t\t").append(entry).append("\n");
      }
    }
    sb.append("}");
    return sb.toString();
  }
}
