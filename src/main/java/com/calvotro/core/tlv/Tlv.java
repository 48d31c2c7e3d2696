/*
 * Builds, parses and encodes BER-TLV trees. parse turns bytes into nodes: a constructed node holds
 * its children, and a primitive node holds its raw bytes. A node with tag 0 is a root that only
 * groups top-level elements. Adding, removing or merging children marks the node stale, and
 * getValue, getEncoded and getDescendants then rebuild the cached bytes or the descendant list on
 * demand by walking the children.
 */
package com.calvotro.core.tlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Tlv implements Serializable {

	/**
	 * Zero marks a root node, which has no encoding of its own; isValidTag rejects zero for real
	 * tags.
	 */
	private int tag;
	private List<Tlv> children;
	/**
	 * Pre-order list of this node and every node below it, built by getDescendants and set to null
	 * whenever the children change.
	 */
	private List<Tlv> allChildren;
	private byte[] value;
	/**
	 * True when the value bytes no longer reflect the children; needsRecalculation also checks
	 * every descendant, so a change deep in the tree is seen at the top.
	 */
	private boolean stale;
	private boolean composed;

	public final int getTag(){
		return tag;
	}

	//the length (number of byte values) of the value part
	public final int getValueLength(){
		return value.length;
	}

	public final byte[] getValue(){
		if (needsRecalculation()) {
			recalculateValue();
		}
		return Arrays.copyOf(value, value.length);
	}

	public final boolean isComposed(){
		return this.composed;
	}

	public final int getChildCount(){
		return !this.composed ? 0 : (this.children != null ? this.children.size() : 0);
	}

	public final byte[] getEncoded(){
		if (this.needsRecalculation()) {
			this.recalculateValue();
		}

		// A root returns just the concatenated encodings of its children, with no tag or length
		// around them.
		if (tag == 0){ //root tag
			return getValue();
		}

		final byte[] tagBytes = toBytes(this.tag);
		if (this.needsRecalculation()) {
			this.recalculateValue();
		}
		byte[] vValue = value;

		final byte[] lenBytes;
		int len = vValue.length;
		// Uses the short form for up to 127 bytes, otherwise 0x81 or 0x82 followed by the length
		// bytes; 200 gives 81 C8 and 300 gives 82 01 2C.
		if (len <= 0x7F) {
			lenBytes = new byte[] { (byte) len };
		} else if (len <= 0xFF) {
			lenBytes = new byte[] { (byte) 0x81, (byte) len };
		} else {
			// maximum length for data fields is 32767, but we will go up to 2 bytes anyway
			lenBytes = new byte[] { (byte) 0x82, (byte) (len >>> 8), (byte) len };
		}

		byte[] tlvBytes = new byte[tagBytes.length + lenBytes.length + vValue.length];

		System.arraycopy(tagBytes, 0, tlvBytes, 0, tagBytes.length);
		System.arraycopy(lenBytes, 0, tlvBytes, tagBytes.length, lenBytes.length);
		System.arraycopy(value, 0, tlvBytes, tagBytes.length + lenBytes.length, value.length);

		return tlvBytes;
	}

	private Tlv() {
	}

	public static Tlv newComposite() {
		Tlv newRoot = new Tlv();
		newRoot.tag = 0;
		newRoot.children = new ArrayList<>();
		newRoot.value = new byte[0];
		newRoot.composed = true;
		return newRoot;
	}

	// returns a null if not found
	public final Tlv findByTag(int tag) {
		for (Tlv desc : getDescendants()) {
			if (desc.tag != tag) {
				continue;
			}
			return desc;
		}

		return null;

	}

	public final Tlv getChild(int i){
		return this.children.get(i);
	}

	public final List<Tlv> getChildren(){
		return Collections.unmodifiableList(this.children);
	}

	public static Tlv parse(byte[] array) {
		Tlv root = newComposite();

		parseChildren(array, root);

		// A single top-level element is returned on its own; several elements, or none, stay under
		// a stale root so its value is rebuilt from them on the first read.
		if (root.children == null ? 0 == 1 : root.children.size() == 1) {
			return root.children.get(0);
		} else {
			root.stale = true;
			return root;
		}
	}

	/**
	 * For a constructed tag the value is parsed into children at once, so a value that is not
	 * valid TLV makes the constructor throw.
	 */
	public Tlv(int tag, byte[] value) {
		if (value == null) {
			throw new IllegalArgumentException("TLV Value cannot be null");
		}
		if (value.length > 0x7FFF) {//treat as max 2 bytes length - 32k
			throw new IllegalArgumentException("TLV Value cannot have more than 32KB");
		}
		if (!isValidTag(tag)) {
			throw new IllegalArgumentException("Invalid TLV tag");
		}

		this.tag = tag;
		this.composed = isConstructedTag(tag);
		this.value = Arrays.copyOf(value, value.length);

		if (this.composed) {
			this.children = new ArrayList<>();
			parseChildren(value, this);
		}
	}

	/**
	 * Creates an empty constructed node; primitive tags are refused.
	 */
	public Tlv(int tag) {
		if (!isValidTag(tag)) {
			throw new IllegalArgumentException("Invalid TLV tag");
		}

		if (!isConstructedTag(tag)){
			throw new IllegalArgumentException("TLV tag must be composed");
		}
		
		this.tag = tag;
		this.composed = true;
		this.value = new byte[0];
		this.children = new ArrayList<>();
	}

	private void recalculateValue(){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Each child's getEncoded first rebuilds that child if it is stale, so one call refreshes
		// the whole subtree below this node.
		for (Tlv child : this.children) {
			try {
				stream.write(child.getEncoded());
			} catch(IOException e) {
				throw new IllegalArgumentException("Error while recalculating value");
			}
		}
		this.value = stream.toByteArray();
		this.stale = false;
	}

	private boolean needsRecalculation(){
		if (this.stale) {
			return true;
		}
		if (this.composed) {
			for (Tlv child : this.children) {
				if (child.needsRecalculation()) {
					return true;
				}
			}
		}
		return false;
	}

	private void addDescendants(Tlv tlv) {
		this.allChildren.add(tlv);

		final int c = tlv.composed && tlv.children != null ? tlv.children.size() : 0;
		if (c > 0) {
			for (int i = 0; i < (tlv.composed && tlv.children != null ? tlv.children.size() : 0); i++) {
				addDescendants(tlv.children.get(i));
			}
		}
	}

	public final List<Tlv> getDescendants() {
		if (!composed) {
			List<Tlv> tlvs = new ArrayList<>();
			tlvs.add(this);
			return Collections.unmodifiableList(tlvs);
		}
		if (this.allChildren == null || needsRecalculation()) {
			this.allChildren = new ArrayList<>();
			this.addDescendants(this);
		}
		return Collections.unmodifiableList(this.allChildren);
	}

	public final Tlv addChild(Tlv child) {
		if (!this.composed)	{
			throw new IllegalArgumentException("Cannot add child to a non-composed TLV");
		}
		// A root passed in is unwrapped, and its children are appended one by one in its place.
		if (child.tag == 0) {
			children.addAll(child.children);
		} else {
			children.add(child);
		}
		this.stale = true;
		this.allChildren = null;
		return this;
	}

	/**
	 * Adds the elements of another TLV (a root's children, or the element itself), each replacing
	 * a direct child with the same tag. Null adds nothing.
	 */
	public final Tlv merge(Tlv other) {
		if (other == null) {
			return this;
		}
		for (Tlv element : other.tag == 0 ? other.children : Collections.singletonList(other)) {
			removeChild(element.tag);
			addChild(element);
		}
		return this;
	}

	public final void removeChild(int tag) {
		if (!this.composed) {
			throw new IllegalArgumentException("Cannot remove from a non-composed TLV");
		}
		// Removes only the first direct child with the tag; deeper descendants are not searched.
		Tlv found = findNth(tag, 1);
		if (found != null) {
			children.remove(found);
			this.stale = true;
			this.allChildren = null;
		}
	}

	// reads a tag of up to 4 bytes starting at index
	private static int readTag(byte[] value, int index) {
		if (value.length - index <= 0) {
			throw new IllegalArgumentException("Invalid Tlv tag at index " + index);
		}
		byte b = value[index++];
		int tag = b & 0xFF;


		// When the low five bits of the first byte are all set, more tag bytes follow, and each
		// following byte with its top bit set asks for another; 9F 02 reads as 0x9F02 and 5F 2A as
		// 0x5F2A.
		if ((tag & 0x1f) == 0x1f){
			for (int i = 1; i <= 3; i++) {
				if (value.length - index <= 0) {
					throw new IllegalArgumentException("Invalid Tlv tag at index " + index);
				}

				b = value[index++];
				tag <<= 8;
				tag  |= b & 0xFF;

				if((tag & 0x80) != 0x80) { return tag; }
			}
		}

		return tag;
	}

	/**
	 * Counts the same bytes that readTag consumed but without bounds checks, so it relies on
	 * readTag having already been called at the same index.
	 */
	private static int tagSize(byte[] tlv, int index) {
		byte firstTagByte = tlv[index++];
		int tagSize = 1;
		if ((firstTagByte & 0x1f) == 0x1f) {
			boolean lastTag = false;
			while (!lastTag) {
				tagSize++;
				lastTag = (tlv[index++] & 0x80) != 0x80;
			}
		}
		return tagSize;
	}

	private static int readLength(byte[] value, int index) {
		if (value.length - index <= 0) {
			throw new IllegalArgumentException("Invalid Tlv length at index " + index);
		}
		byte b = value[index++];
		int len = b & 0xFF;
		if ((len & 0x80) == 0) {
			return len; // Single-byte length
		}

		// Read number of length bytes
		int numLenBytes = len & 0x7F;
		if (value.length - index < numLenBytes) {
			throw new IllegalArgumentException("Invalid Tlv length at index " + index);
		}

		len = 0;
		for (int i = 0; i < numLenBytes; i++) {
			b = value[index++];

			// bit shift length by single byte
			len = (len << 8) | (b & 0xFF);
			if (len > 0x7FFF) { // values are limited to 32KB
				throw new IllegalArgumentException("TLV Value cannot have more than 32KB");
			}
		}
		return len;
	}

	private static int skipPadding(byte[] input, int currentIdx) {
		if (currentIdx == input.length) {
			return 0;
		}
		if (input[currentIdx] != 0x00) {
			return 0;
		}
		int count = 0;
		while ((currentIdx + count) < input.length &&
				input[currentIdx + count] == 0x00) {
			count++;
		}
		return count;
	}

	private static void parseChildren(byte[] value, Tlv tlv) {
		int i = 0;
		final int l = value.length;
		while (i < l) {
			final int pad = skipPadding(value, i);
			if (pad + i == l) {
				break;
			}

			i += pad;

			final Tlv child = new Tlv();

			// The constructed bit is taken from the first tag byte before i moves past the tag.
			boolean cc = (value[i] & 0x20) != 0;

			child.tag = readTag(value, i);

			i += tagSize(value, i);

			int len = readLength(value, i);

			if (len > 0x7FFF) {
				throw new IllegalArgumentException("TLV Value cannot have more than 32KB");
			}


			// Steps over the length field: one byte in the short form, or one plus the count held
			// in the first byte, which is three bytes for 82 01 2C.
			i += (value[i] & 0x80) == 0 ? 1 : ((value[i] & 0x7F) + 1);

			if (value.length - i < len) {
				throw new IllegalArgumentException("Invalid Tlv length at index " + i);
			}

			final byte[] tlvValue = Arrays.copyOfRange(value, i, i + len);
			if (tlvValue == null || tlvValue.length > 0xFFFF) {
				throw new IllegalArgumentException("Invalid Tlv value");
			}
			child.value = tlvValue;

			if (cc) {
				child.composed = true;
				child.children = new ArrayList<>();
				try {
					parseChildren(child.value, child);
				} catch (RuntimeException ex) {
					if (child.tag == 0x71 || child.tag == 0x72 || child.tag == 0x73) {
						// tags 0x71, 0x72 and 0x73 whose value does not parse as children are kept primitive
						child.composed = false;
						child.children = null;
					} else {
						throw ex;
					}
				}
				// The value was copied from the input and already matches the children, so it
				// needs no rebuild.
				child.stale = false;
			}

			i += child.value.length;

			// Zero bytes after an element are skipped as padding before the next tag is read.
			final int pe = skipPadding(value, i);
			i += pe;

			// add to parent
			tlv.children.add(child);
		}
	}

	private static boolean isValidTag(int tag) {
		if (tag == 0) return false;

		byte[] bytes = toBytes(tag);

		//Check first tag byte
		if (bytes.length == 1 && (bytes[0] & 0x1f) != 0x1f) {
			return true;
		}
		if (bytes.length == 1) {
			return false;
		}
		if (bytes.length > 1 && (bytes[0] & 0x1f) != 0x1f) {
			return false;
		}
		if (bytes.length == 2 && (bytes[1] & 0x80) != 0x00) {
			return false;
		} else if (bytes.length == 3) {
			if ((bytes[1] & 0x80) != 0x80) return false;
			if ((bytes[2] & 0x80) != 0x00) return false;
		} else if (bytes.length == 4) {
			if ((bytes[1] & 0x80) != 0x80) return false;
			if ((bytes[2] & 0x80) != 0x80) return false;
			if ((bytes[3] & 0x80) != 0x00) return false;
		}
		return true;
	}
	/**
	 * Gives the minimal big-endian bytes of number, so 0x9F02 gives {0x9F, 0x02} and zero gives an
	 * empty array.
	 */
	public static byte[] toBytes(int number) {
		int l = 0;
		for (int n = number; n != 0; n >>>= 8) {
			l++;
		}
		byte[] bytes = new byte[l];
		while (l > 0) {
			bytes[--l] = (byte) number;
			number >>>= 8;
		}
		return bytes;
	}

	public final boolean isRoot() {
		return tag == 0;
	}

	/**
	 * Counts direct children only, with n starting at 1 for the first match; returns null when
	 * fewer than n children carry the tag or when the node is primitive.
	 */
	public final Tlv findNth(int tag, int n){
		int matchC = 0;
		for (int i = 0; i < (composed && children != null ? children.size() : 0); i++) {
			Tlv child = children.get(i);
			if (child.tag == tag) {
				matchC++;
			}
			if (n == matchC) {
				return child;
			}
		}
		return null;
	}

	// checks the constructed bit of the first (highest) tag byte
	private static boolean isConstructedTag(int tag){
		int t;
		// 0xBF0C is shifted down to 0xBF, whose 0x20 bit is set, so it counts as constructed;
		// 0x9F02 reduces to 0x9F, whose 0x20 bit is clear, so it is primitive.
		while ((t = (tag >>> 8)) != 0) {
			tag = t & 0xFFFFFF;
		}

		return (tag & 0x20) != 0;
	}

}
