/*
 * Converts Android bitmaps to one-bit monochrome data, deciding each pixel's colour with a
 * replaceable RGB-to-mono algorithm. packBmpRows builds bottom-up, 32-bit padded rows with 1 as
 * white; toBmpPixelData returns them and toBmp wraps them with MonoBmpWriter. toMonoPixels instead
 * gives one 0/1 byte per pixel in row order. The last two methods convert between the padded
 * bottom-up layout and compact top-down rows. Callers share one instance from getInstance.
 */
package com.pax.gl.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

class MonoBitmapConverter {
    // Default conversion: luminance below 128 becomes black (0), anything else white (1)
    private static IRgbToMonoAlgorithm defaultAlgorithm = new IRgbToMonoAlgorithm() {
        @Override // com.pax.gl.img.IRgbToMonoAlgorithm
        public int evaluate(int r, int g, int b) {
            // Weighted luminance; for example pure red (255, 0, 0) gives 76, below 128, so it maps
            // to 0 (black).
            return (int) (r * 0.299 + g * 0.587 + b * 0.114) < 128 ? 0 : 1;
        }
    };
    private static MonoBitmapConverter instance;
    private IRgbToMonoAlgorithm algorithm;
    private Context context;

    private MonoBitmapConverter(Context context) {
        this.algorithm = defaultAlgorithm;
        this.context = context;
    }

    /**
     * The context from the first call is kept; contexts passed later are ignored.
     */
    static MonoBitmapConverter getInstance(Context context) {
        if (instance == null) {
            instance = new MonoBitmapConverter(context);
        }
        return instance;
    }

    void setRgbToMonoAlgorithm(IRgbToMonoAlgorithm algorithm) {
        // Passing null restores the default luminance threshold.
        if (algorithm == null) {
            this.algorithm = defaultAlgorithm;
        } else {
            this.algorithm = algorithm;
        }
    }

    byte[] toBmpPixelData(Bitmap image) {
        if (image == null) {
            return null;
        }
        return packBmpRows(image);
    }

    byte[] toBmp(Bitmap image) {
        if (image == null) {
            return null;
        }
        byte[] bmp = packBmpRows(image);
        if (bmp == null) {
            return null;
        }
        // The image's own width and height are passed, matching the stride packBmpRows used when packing.
        return MonoBmpWriter.saveAsBuffer(bmp, image.getWidth(), image.getHeight());
    }

    // One byte per pixel, holding the 0/1 result of the conversion algorithm
    byte[] toMonoPixels(Bitmap image) {
        int width;
        int height;
        // The assignments inside the condition read the dimensions once; a null image or zero
        // width or height yields null.
        if (image == null || (width = image.getWidth()) == 0 || (height = image.getHeight()) == 0) {
            return null;
        }
        byte[] out = new byte[width * height];
        IRgbToMonoAlgorithm algorithm = this.algorithm;
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            int count = width * height;
            int k = 0;
            while (k < count) {
                int pixel = pixels[k];
                // The algorithm's result is stored unchecked, so a custom algorithm returning
                // other than 0 or 1 passes that value through.
                out[k] = (byte) algorithm.evaluate(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
                k++;
            }
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Packs the image into 1 bit per pixel, rows padded to 32 bits and stored bottom-up as in a BMP
    private byte[] packBmpRows(Bitmap image) {
        int width;
        int height;
        if (image == null || (width = image.getWidth()) == 0 || (height = image.getHeight()) == 0) {
            return null;
        }
        // Rounds width up to a multiple of 32 bits; for example width 100 gives paddedWidth 128
        // and rowBytes 16, so height 10 needs 160 bytes.
        int paddedWidth = (width + 31) / 32 * 32;
        int rowBytes = paddedWidth / 8;
        int size = rowBytes * height;
        byte[] out = new byte[size];
        // All bits start at 1 (white), so only black pixels need clearing and padding bits stay 1.
        Arrays.fill(out, (byte) -1);
        IRgbToMonoAlgorithm algorithm = this.algorithm;
        try {
            int[] pixels = new int[width * height];
            image.getPixels(pixels, 0, width, 0, 0, width, height);
            int pIndex = 0;
            for (int bit = 0; bit < paddedWidth * height; bit++) {
                // Only the first width bits of a row carry pixels; the padding stays set
                if (bit < (bit / paddedWidth + 1) * paddedWidth - (paddedWidth - width)) {
                    // For width 100, bit 130 is in row 1 with limit 2*128 - 28 = 228, so it takes
                    // a pixel, while bit 240 is padding; pIndex advances only on pixel bits, so it
                    // walks the pixels row by row.
                    int pixel = pixels[pIndex];
                    pIndex++;
                    if (algorithm.evaluate(Color.red(pixel), Color.green(pixel), Color.blue(pixel)) == 0) {
                        // Bits fill most significant first: bit 9 clears mask 1 << 6 in byte 1.
                        out[bit / 8] &= ~(1 << (7 - bit % 8));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Copying rows in reverse puts the image's top row last, as BMP bottom-up order requires.
        byte[] newOut = new byte[size];
        for (int row = 0; row < height; row++) {
            System.arraycopy(out, row * rowBytes, newOut, (height - 1 - row) * rowBytes, rowBytes);
        }
        return newOut;
    }

    // Bottom-up, 32-bit padded rows to top-down rows of (w + 7) / 8 bytes, with bits inverted
    byte[] bmpRowsToTopDownRows(byte[] mono, int w, int h) {
        // For w = 100, each padded row holds 16 bytes but only the first 13 are copied, so padding
        // bytes are dropped.
        int paddedBytes = (w + 31) / 32 * 32 / 8;
        int w8 = (w + 7) / 8;
        byte[] out = new byte[w8 * h];
        for (int row = 0; row < h; row++) {
            for (int i = 0; i < w8; i++) {
                // Flipping every bit turns the BMP convention of 0 for black into a set bit for
                // black.
                out[(w8 * row) + i] = (byte) (mono[((h - 1) - row) * paddedBytes + i] ^ (-1));
            }
        }
        return out;
    }

    // Top-down rows of (w + 7) / 8 bytes to bottom-up, 32-bit padded rows, with bits inverted
    byte[] topDownRowsToBmpRows(byte[] mono, int w, int h) {
        int paddedBytes = (w + 31) / 32 * 32 / 8;
        int w8 = (w + 7) / 8;
        // Output bytes past w8 in each padded row are never written, so they stay 0.
        byte[] out = new byte[paddedBytes * h];
        for (int row = 0; row < h; row++) {
            for (int i = 0; i < w8; i++) {
                // Reading source row h - 1 - row reverses the order back to bottom-up; the same
                // bit flip restores 0 for black.
                out[(paddedBytes * row) + i] = (byte) (mono[((h - 1) - row) * w8 + i] ^ (-1));
            }
        }
        return out;
    }
}
