/*
 * Encodes Bitmaps into a GIF stream written straight to the caller's OutputStream. Call start,
 * then optionally setSize and setRepeat before the first addFrame, because the header and the loop
 * block are written at that point. setDelay applies to every frame added after it. Each addFrame
 * reduces the frame to its own palette and LZW-codes the indices through a bit buffer shared by
 * writeCode, writeByte and flushBlock. finish writes the trailer and flushes, but does not close
 * the stream.
 */
package com.ixvofen.pinreel.helpers.GifEncoder;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes an animated GIF89a: the header and logical screen at the first frame, a looping extension when a
 * repeat count is set, then per frame a graphic control extension (delay) and an image with its own 256-colour
 * table and LZW-coded pixels, and the trailer at finish().
 * Colours are reduced per frame to the 256 most used ones at 5 bits a channel; every other colour takes the
 * nearest of them. Alpha is dropped.
 */
public class AnimatedGifEncoder {
    /**
     * GIF codes are at most 12 bits wide, so the table holds 4096 codes, counting clear and end.
     */
    private static final int MAX_CODES = 4096;

    private OutputStream out;
    private int width, height;
    private int delayCs = 0;
    private int repeat = -1;
    private boolean headerWritten = false;

    public void start(OutputStream out) {
        this.out = out;
        headerWritten = false;
    }

    /**
     * Delay between frames in ms (GIF keeps hundredths of a second).
     */
    public void setDelay(int ms) {
        // e.g. 40 ms gives 4 and 45 ms rounds to 5; anything under 5 ms becomes 0.
        delayCs = Math.round(ms / 10f);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Times the animation plays again; 0 loops forever, -1 (default) writes no loop extension.
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void addFrame(Bitmap frame) throws IOException {
        int w = frame.getWidth(), h = frame.getHeight();
        if (!headerWritten) {
            // Without setSize the first frame's size becomes the logical screen size; each frame
            // still writes its own size in its descriptor.
            if (width <= 0 || height <= 0) setSize(w, h);
            writeHeader();
        }
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] palette = new byte[256 * 3];
        byte[] indices = quantize(argb, palette);

        // graphic control extension: no disposal, no transparency, the delay
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        // The delay fills the block's third and fourth bytes; the two zeros after it are the
        // transparent index and the block terminator.
        writeShort(delayCs);
        out.write(new byte[]{0, 0});
        // image descriptor at 0,0 with a local colour table of 256 entries
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(w);
        writeShort(h);
        // 0x80 marks a local colour table, and 7 gives 2^(7+1) = 256 entries to match the 768-byte
        // palette; entries past the used colours stay black.
        out.write(0x80 | 7);
        out.write(palette);
        writeLzw(indices);
    }

    public void finish() throws IOException {
        if (!headerWritten) writeHeader();
        out.write(0x3B);
        out.flush();
    }

    private void writeHeader() throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        // no global colour table, background 0, no aspect ratio
        out.write(new byte[]{0, 0, 0});
        if (repeat >= 0) {
            // Loop block: an application extension, then a 3-byte sub-block holding id 1 and the
            // little-endian repeat count, then a terminator.
            out.write(new byte[]{0x21, (byte) 0xFF, 11});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(new byte[]{3, 1});
            writeShort(repeat);
            out.write(0);
        }
        headerWritten = true;
    }

    private void writeShort(int value) throws IOException {
        // GIF stores 16-bit values little-endian, low byte first.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private static int bin(int color) {
        // Keeps the top 5 bits of red, green and blue as a 15-bit index with red highest; pure red
        // 0xFFFF0000 gives 0x7C00 and white gives 0x7FFF.
        return ((color >> 9) & 0x7C00) | ((color >> 6) & 0x3E0) | ((color >> 3) & 0x1F);
    }

    /**
     * Fills the palette with the average colours of the most used 15-bit bins and returns each pixel's index.
     */
    private static byte[] quantize(int[] argb, byte[] palette) {
        int[] count = new int[32768];
        long[] sums = new long[32768 * 3];
        for (int c : argb) {
            int b = bin(c);
            count[b]++;
            sums[b * 3] += (c >> 16) & 0xFF;
            sums[b * 3 + 1] += (c >> 8) & 0xFF;
            sums[b * 3 + 2] += c & 0xFF;
        }
        int used = 0;
        long[] byCount = new long[32768];
        for (int b = 0; b < 32768; b++) {
            // Putting the count above the 15-bit bin makes the sort order by use, with ties broken
            // by bin, so the most used bins end up last.
            if (count[b] > 0) byCount[used++] = ((long) count[b] << 15) | b;
        }
        Arrays.sort(byCount, 0, used);
        int colors = Math.min(256, used);
        int[] rgb = new int[colors * 3];
        for (int i = 0; i < colors; i++) {
            // Reading from the end makes palette entry 0 the most used bin.
            int b = (int) (byCount[used - 1 - i] & 0x7FFF);
            for (int k = 0; k < 3; k++) {
                // Each entry is the average colour of the pixels in its bin, not the bin's corner
                // colour.
                rgb[i * 3 + k] = (int) (sums[b * 3 + k] / count[b]);
                palette[i * 3 + k] = (byte) rgb[i * 3 + k];
            }
        }
        int[] binIndex = new int[32768];
        for (int u = 0; u < used; u++) {
            int b = (int) (byCount[u] & 0x7FFF);
            int r = (int) (sums[b * 3] / count[b]), g = (int) (sums[b * 3 + 1] / count[b]), bl = (int) (sums[b * 3 + 2] / count[b]);
            int best = 0, bestDistance = Integer.MAX_VALUE;
            // The loop stops at distance 0, so a bin that is in the palette maps to its own entry;
            // other bins take the first entry at the least squared distance.
            for (int i = 0; i < colors && bestDistance > 0; i++) {
                int dr = rgb[i * 3] - r, dg = rgb[i * 3 + 1] - g, db = rgb[i * 3 + 2] - bl;
                int distance = dr * dr + dg * dg + db * db;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = i;
                }
            }
            binIndex[b] = best;
        }
        byte[] indices = new byte[argb.length];
        // Every pixel goes through the bin map, so two pixels in the same bin always get the same
        // index.
        for (int i = 0; i < argb.length; i++) indices[i] = (byte) binIndex[bin(argb[i])];
        return indices;
    }

    // LZW state: codes go out least significant bit first, packed into data sub-blocks of up to 255 bytes
    private final byte[] block = new byte[255];
    /**
     * Bytes waiting to form the current sub-block, and the bits that do not yet make a whole byte.
     */
    private int blockSize, bitBuffer, bitCount;

    /**
     * LZW with a minimum code size of 8: clear code 256, end code 257, codes up to 12 bits, a clear code when
     * the table is full.
     */
    private void writeLzw(byte[] indices) throws IOException {
        final int clear = 256, end = 257;
        // Open-addressed hash from the prefix code and next index to the new code. At most 3838
        // entries in 8192 slots keep it under half full, so probing always finds the key or a free
        // slot.
        int[] keys = new int[8192], codes = new int[8192];
        Arrays.fill(keys, -1);
        int next = end + 1, codeSize = 9;
        // Reset for every frame, because each image's data stands alone.
        blockSize = 0;
        bitBuffer = 0;
        bitCount = 0;
        out.write(8);
        writeCode(clear, codeSize);
        // prefix is the code of the longest run matched so far; a single index is its own code, 0
        // to 255.
        int prefix = indices.length > 0 ? indices[0] & 0xFF : 0;
        for (int i = 1; i < indices.length; i++) {
            int c = indices[i] & 0xFF;
            int key = (prefix << 8) | c;
            // key is at most (4095 << 8) | 255, so key * 31 stays within int range.
            int slot = (key * 31) & 8191;
            while (keys[slot] != -1 && keys[slot] != key) slot = (slot + 1) & 8191;
            if (keys[slot] == key) {
                prefix = codes[slot];
                continue;
            }
            writeCode(prefix, codeSize);
            if (next < MAX_CODES) {
                keys[slot] = key;
                codes[slot] = next++;
                // The code width grows once next passes 1 << codeSize; e.g. from next 513, codes
                // go out in 10 bits, up to a limit of 12.
                if (next > (1 << codeSize) && codeSize < 12) codeSize++;
            } else {
                // When all 4096 codes are used, the clear code goes out at 12 bits and the table
                // restarts at 258 with 9-bit codes.
                writeCode(clear, codeSize);
                Arrays.fill(keys, -1);
                next = end + 1;
                codeSize = 9;
            }
            prefix = c;
        }
        // An empty frame writes only the clear and end codes.
        if (indices.length > 0) writeCode(prefix, codeSize);
        writeCode(end, codeSize);
        // Leftover bits fill one last byte, padded with zeros.
        if (bitCount > 0) writeByte(bitBuffer & 0xFF);
        if (blockSize > 0) flushBlock();
        // A zero-length sub-block ends the image data.
        out.write(0);
    }

    private void writeCode(int code, int size) throws IOException {
        // bitCount is below 8 before the add and codes are at most 12 bits, so the buffer never
        // holds more than 19 bits.
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            writeByte(bitBuffer & 0xFF);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeByte(int b) throws IOException {
        block[blockSize++] = (byte) b;
        // A sub-block's length is a single byte, so the block is written out once it reaches 255.
        if (blockSize == 255) flushBlock();
    }

    private void flushBlock() throws IOException {
        out.write(blockSize);
        out.write(block, 0, blockSize);
        blockSize = 0;
    }
}
