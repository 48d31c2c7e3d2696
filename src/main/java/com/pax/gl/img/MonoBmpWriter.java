package com.pax.gl.img;

import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

// Writes 1-bit monochrome pixel data as a BMP image: file header, info header, two-colour palette, pixels.
class MonoBmpWriter {
    // "BM" signature
    private static byte[] signature = {66, 77};
    // total file size
    private static int fileSize = 0;
    /**
     * Two reserved 16-bit header fields, written as zero.
     */
    private static int reserved1 = 0;
    private static int reserved2 = 0;
    // offset of the pixel data
    private static int pixelDataOffset = 62;
    // info header size
    private static int infoHeaderSize = 40;
    // width and height in pixels
    private static int pixelWidth = 0;
    private static int pixelHeight = 0;
    // planes and bits per pixel
    private static int planes = 1;
    private static int bitsPerPixel = 1;
    /**
     * Compression none, image size 0 (allowed when uncompressed), and both resolutions 0.
     */
    private static int compression = 0;
    private static int imageSize = 0;
    private static int xResolution = 0;
    private static int yResolution = 0;
    // colours used and important colours
    private static int coloursUsed = 2;
    private static int importantColours = 2;
    // palette: black, then white
    private static byte[] palette = {0, 0, 0, -1, -1, -1, -1, -1};
    // bytes per padded row
    private static int rowStride = 0;
    // pixel data
    private static byte[] pixelData;

    MonoBmpWriter() {
    }

    /**
     * All state lives in static fields, so one call must finish before another starts. data must
     * be exactly stride * height bytes, or put or get throws.
     */
    public static byte[] saveAsBuffer(byte[] data, int w, int height) {
        setUp(data, w, height);
        ByteBuffer buffer = ByteBuffer.allocate(fileSize);
        writeFileHeader(buffer);
        writeInfoHeader(buffer);
        writePixels(buffer);
        ((Buffer) buffer).flip();
        byte[] out = new byte[fileSize];
        buffer.get(out);
        return out;
    }

    /**
     * Each section prints a failed write and rethrows it unchecked, so the later sections do not
     * run. The stream is not closed here.
     */
    public static void saveAsFile(FileOutputStream file, byte[] data, int w, int height) {
        try {
            setUp(data, w, height);
            writeFileHeader(file);
            writeInfoHeader(file);
            writePixels(file);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    private static void setUp(byte[] data, int width, int height) {
        pixelData = data;
        // Rows are padded to whole 32-bit words; width 100 gives a stride of 16.
        int stride = ((width + 31) / 32) * 4;
        // 62 = 14-byte file header + 40-byte info header + 8-byte palette; height 50 gives 16 * 50
        // + 62 = 862.
        fileSize = (stride * height) + pixelDataOffset;
        pixelWidth = width;
        // A positive height marks bottom-up rows, which is the order MonoBitmapConverter packs them in.
        pixelHeight = height;
        rowStride = stride;
    }

    private static void writeFileHeader(FileOutputStream file) {
        try {
            file.write(signature);
            file.write(littleEndian32(fileSize));
            file.write(littleEndian16(reserved1));
            file.write(littleEndian16(reserved2));
            file.write(littleEndian32(pixelDataOffset));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    private static void writeFileHeader(ByteBuffer buffer) {
        buffer.put(signature);
        buffer.put(littleEndian32(fileSize));
        buffer.put(littleEndian16(reserved1));
        buffer.put(littleEndian16(reserved2));
        buffer.put(littleEndian32(pixelDataOffset));
    }

    private static void writeInfoHeader(FileOutputStream file) {
        try {
            file.write(littleEndian32(infoHeaderSize));
            file.write(littleEndian32(pixelWidth));
            file.write(littleEndian32(pixelHeight));
            file.write(littleEndian16(planes));
            file.write(littleEndian16(bitsPerPixel));
            file.write(littleEndian32(compression));
            file.write(littleEndian32(imageSize));
            file.write(littleEndian32(xResolution));
            file.write(littleEndian32(yResolution));
            file.write(littleEndian32(coloursUsed));
            file.write(littleEndian32(importantColours));
            file.write(palette);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    private static void writeInfoHeader(ByteBuffer buffer) {
        buffer.put(littleEndian32(infoHeaderSize));
        buffer.put(littleEndian32(pixelWidth));
        buffer.put(littleEndian32(pixelHeight));
        buffer.put(littleEndian16(planes));
        buffer.put(littleEndian16(bitsPerPixel));
        buffer.put(littleEndian32(compression));
        buffer.put(littleEndian32(imageSize));
        buffer.put(littleEndian32(xResolution));
        buffer.put(littleEndian32(yResolution));
        buffer.put(littleEndian32(coloursUsed));
        buffer.put(littleEndian32(importantColours));
        buffer.put(palette);
    }

    private static void writePixels(FileOutputStream file) {
        try {
            file.write(pixelData);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    private static void writePixels(ByteBuffer buffer) {
        buffer.put(pixelData);
    }

    // Little-endian 16-bit value
    private static byte[] littleEndian16(int value) {
        // Only the low 16 bits are kept; larger values lose their upper bytes.
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (value & 255);
        bytes[1] = (byte) ((value >> 8) & 255);
        return bytes;
    }

    // Little-endian 32-bit value
    private static byte[] littleEndian32(int value) {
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
