package com.pax.gl.img;

import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

// Writes 1-bit monochrome pixel data as a BMP image: file header, info header, two-colour palette, pixels.
class a_2 {
    // "BM" signature
    private static byte[] a = {66, 77};
    // total file size
    private static int b = 0;
    /**
     * Two reserved 16-bit header fields, written as zero.
     */
    private static int c = 0;
    private static int d = 0;
    // offset of the pixel data
    private static int e = 62;
    // info header size
    private static int f = 40;
    // width and height in pixels
    private static int g = 0;
    private static int h = 0;
    // planes and bits per pixel
    private static int i = 1;
    private static int j = 1;
    /**
     * Compression none, image size 0 (allowed when uncompressed), and both resolutions 0.
     */
    private static int k = 0;
    private static int l = 0;
    private static int m = 0;
    private static int n = 0;
    // colours used and important colours
    private static int o = 2;
    private static int p = 2;
    // palette: black, then white
    private static byte[] s = {0, 0, 0, -1, -1, -1, -1, -1};
    // bytes per padded row
    private static int r = 0;
    // pixel data
    private static byte[] q;

    a_2() {
    }

    /**
     * All state lives in static fields, so one call must finish before another starts. data must
     * be exactly stride * height bytes, or put or get throws.
     */
    public static byte[] saveAsBuffer(byte[] data, int w, int height) {
        a(data, w, height);
        ByteBuffer buffer = ByteBuffer.allocate(b);
        a(buffer);
        b(buffer);
        c(buffer);
        ((Buffer) buffer).flip();
        byte[] out = new byte[b];
        buffer.get(out);
        return out;
    }

    /**
     * Each section prints a failed write and rethrows it unchecked, so the later sections do not
     * run. The stream is not closed here.
     */
    public static void saveAsFile(FileOutputStream file, byte[] data, int w, int height) {
        try {
            a(data, w, height);
            a(file);
            b(file);
            c(file);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    private static void a(byte[] data, int width, int height) {
        q = data;
        // Rows are padded to whole 32-bit words; width 100 gives a stride of 16.
        int stride = ((width + 31) / 32) * 4;
        // 62 = 14-byte file header + 40-byte info header + 8-byte palette; height 50 gives 16 * 50
        // + 62 = 862.
        b = (stride * height) + 62;
        g = width;
        // A positive height marks bottom-up rows, which is the order b_2 packs them in.
        h = height;
        r = stride;
    }

    private static void a(FileOutputStream file) {
        try {
            file.write(a);
            file.write(b(b));
            file.write(a(c));
            file.write(a(d));
            file.write(b(e));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    private static void a(ByteBuffer buffer) {
        buffer.put(a);
        buffer.put(b(b));
        buffer.put(a(c));
        buffer.put(a(d));
        buffer.put(b(e));
    }

    private static void b(FileOutputStream file) {
        try {
            file.write(b(f));
            file.write(b(g));
            file.write(b(h));
            file.write(a(i));
            file.write(a(j));
            file.write(b(k));
            file.write(b(l));
            file.write(b(m));
            file.write(b(n));
            file.write(b(o));
            file.write(b(p));
            file.write(s);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    private static void b(ByteBuffer buffer) {
        buffer.put(b(f));
        buffer.put(b(g));
        buffer.put(b(h));
        buffer.put(a(i));
        buffer.put(a(j));
        buffer.put(b(k));
        buffer.put(b(l));
        buffer.put(b(m));
        buffer.put(b(n));
        buffer.put(b(o));
        buffer.put(b(p));
        buffer.put(s);
    }

    private static void c(FileOutputStream file) {
        try {
            file.write(q);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    private static void c(ByteBuffer buffer) {
        buffer.put(q);
    }

    // Little-endian 16-bit value
    private static byte[] a(int value) {
        // Only the low 16 bits are kept; larger values lose their upper bytes.
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (value & 255);
        bytes[1] = (byte) ((value >> 8) & 255);
        return bytes;
    }

    // Little-endian 32-bit value
    private static byte[] b(int value) {
        // E.g. 862 becomes 5E 03 00 00.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value & 255);
        int value2 = value >> 8;
        bytes[1] = (byte) (value2 & 255);
        int value3 = value2 >> 8;
        bytes[2] = (byte) (value3 & 255);
        bytes[3] = (byte) ((value3 >> 8) & 255);
        return bytes;
    }
}
