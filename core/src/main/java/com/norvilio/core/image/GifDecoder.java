package com.norvilio.core.image;

import com.norvilio.core.anim.Frame;
import com.norvilio.core.anim.FrameTimeline;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Self-contained GIF parser and LZW decoder with frame composition. Frames are full canvas-size and
 * the disposal methods "restore to background" and "restore to previous" are honored, so
 * partial-frame GIFs render correctly.
 */
public final class GifDecoder implements ImageDecoder {

    /**
     * ImageDecodeException is rethrown as-is so it is not wrapped twice. Out-of-bounds reads from
     * u8/u16 on truncated data are RuntimeExceptions and become ImageDecodeException here.
     */
    @Override
    public FrameTimeline decode(byte[] data) {
        try {
            return new State(data).run();
        } catch (ImageDecodeException e) {
            throw e;
        } catch (RuntimeException e) {
            // a parser invariant tripped on a corrupt stream —
            // surface a decode failure rather than leaking an arbitrary runtime exception.
            throw new ImageDecodeException("failed to decode gif", e);
        }
    }

    /** LZW table size, and limits on image dimensions that guard against oversized streams. */
    private static final int MAX_STACK_SIZE = 4096;
    /**
     * MAX_PIXELS equals 4096 × 4096, so the canvas pixel check is implied by the two side checks.
     * Frames are held only to the pixel count, e.g. 65535×256 passes, and drawRow clips anything
     * outside the canvas.
     */
    private static final int MAX_DIMENSION = 4096;
    private static final long MAX_PIXELS = 16_777_216L; // 4096 * 4096

    /**
     * Parser + compositing state for one GIF stream.
     */
    private static final class State {

        private final byte[] d;
        private int pos;
        private int width;
        private int height;
        private int[] globalColorTable;
        private int delayMillis;
        /**
         * -1 never matches a palette index (0..255), so it means no transparent colour.
         */
        private int transparentIndex = -1;
        private int disposal; // 0 unspecified, 1 keep, 2 restore-to-background, 3 restore-to-previous
        private int[] canvas;                 // current composite
        private int[] restoreCanvas;          // snapshot for disposal 3
        private final List<Frame> frames = new ArrayList<>();
        private boolean loop = false;         // set when the NETSCAPE looping extension is present

        State(byte[] d) {
            this.d = d;
        }

        FrameTimeline run() {
            readHeader();
            // At most 16,777,216 ints, about 64 MiB. Zero-filled ints are ARGB 0x00000000.
            canvas = new int[width * height]; // starts fully transparent

            boolean trailer = false;
            // Running out of data without a trailer also ends the loop, and frames decoded so far
            // are kept.
            while (!trailer && pos < d.length) {
                int block = u8();
                switch (block) {
                    case 0x21: // extension
                        readExtension();
                        break;
                    case 0x2C: // image descriptor
                        readImage();
                        break;
                    case 0x3B: // trailer
                        trailer = true;
                        break;
                    case 0x00: // block terminator / padding
                        break;
                    default:
                        trailer = true; // unknown — stop rather than read garbage
                        break;
                }
            }
            // A stream that has a header but no image descriptor is rejected here.
            if (frames.isEmpty()) {
                throw new ImageDecodeException("gif: no frames decoded");
            }
            return new FrameTimeline(width, height, frames.toArray(new Frame[0]), loop);
        }

        private int u8() {
            // The mask gives 0..255. Reading past the end throws, and decode turns that into a
            // decode failure.
            return d[pos++] & 0xFF;
        }

        private int u16() {
            // Little-endian: bytes 0x40 0x01 give 320.
            int v = (d[pos] & 0xFF) | ((d[pos + 1] & 0xFF) << 8);
            pos += 2;
            return v;
        }

        private void readHeader() {
            // 13 bytes are the 6-byte signature and version plus the 7-byte logical screen
            // descriptor. Only the first three bytes are compared here.
            if (d.length < 13) {
                throw new ImageDecodeException("gif: truncated header");
            }
            String sig = new String(d, 0, 3, StandardCharsets.US_ASCII);
            if (!sig.equals("GIF")) {
                throw new ImageDecodeException("gif: bad signature");
            }
            // Skip the three version bytes.
            pos = 6;
            width = u16();
            height = u16();
            if (width <= 0 || height <= 0 || width > MAX_DIMENSION || height > MAX_DIMENSION
                    || (long) width * height > MAX_PIXELS) {
                throw new ImageDecodeException("gif: unsupported dimensions " + width + "x" + height);
            }
            int packed = u8();
            pos += 2; // background color index + pixel aspect ratio
            boolean hasGct = (packed & 0x80) != 0;
            // The table has 2^(n+1) entries: low bits 7 give 256, low bits 0 give 2.
            int gctSize = 2 << (packed & 0x07);
            if (hasGct) {
                // Without a global table, every frame needs a local one, or readImage rejects it.
                globalColorTable = readColorTable(gctSize);
            }
        }

        private int[] readColorTable(int size) {
            int[] table = new int[size];
            for (int i = 0; i < size; i++) {
                int r = u8();
                int g = u8();
                int b = u8();
                // Always opaque; transparency comes only from transparentIndex.
                table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
            return table;
        }

        private void readExtension() {
            int label = u8();
            if (label == 0xF9) { // graphic control extension
                readGraphicControl();
            } else if (label == 0xFF) { // application extension — carries the NETSCAPE looping block
                readApplicationExtension();
            } else {
                skipSubBlocks(); // comment / plain text — ignored
            }
        }

        /**
         * Reads an application-extension block; sets {@link #loop} when its identifier starts with
         * {@code NETSCAPE}.
         */
        private void readApplicationExtension() {
            int blockSize = u8(); // size of the identifier block
            if (blockSize > 0 && pos + blockSize <= d.length) {
                // The identifier is read up to 11 bytes (8-byte application id plus 3-byte auth
                // code). Any NETSCAPE block sets loop, whatever loop count it carries.
                String appId = new String(d, pos, Math.min(blockSize, 11), StandardCharsets.US_ASCII);
                if (appId.startsWith("NETSCAPE")) {
                    loop = true;
                }
            }
            // A blockSize past the end clamps pos to d.length, which ends the block loop in run.
            pos = Math.min(d.length, pos + blockSize); // tolerant advance past the identifier block
            skipSubBlocks();
        }

        private void readGraphicControl() {
            // The size byte is read but not checked; the four field bytes are assumed to follow.
            u8(); // block size (4)
            int packed = u8();
            // Disposal is bits 2–4, transparency bit 0: packed 0x09 gives disposal 2 with
            // transparency on.
            disposal = (packed >> 2) & 0x07;
            boolean transparency = (packed & 0x01) != 0;
            int delay = u16();
            int tIndex = u8();
            transparentIndex = transparency ? tIndex : -1;
            // e.g. delay 5 gives 50 ms.
            delayMillis = delay * 10; // GIF delay is in 1/100 s
            skipSubBlocks(); // consumes the block terminator
        }

        private void skipSubBlocks() {
            int size;
            // Stops at the zero-length terminator or at the end of data.
            while (pos < d.length && (size = u8()) != 0) {
                pos = Math.min(d.length, pos + size); // tolerant skip — never throws on a truncated stream
            }
        }

        /**
         * Concatenates the LZW-compressed data sub-blocks into one byte array.
         */
        private byte[] readDataSubBlocks() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int size;
            while (pos < d.length && (size = u8()) != 0) {
                int available = Math.min(size, d.length - pos); // clamp to what's actually there
                out.write(d, pos, available);
                pos += available;
                if (available < size) {
                    break; // truncated stream — stop rather than over-read
                }
            }
            return out.toByteArray();
        }

        private void readImage() {
            int ix = u16();
            int iy = u16();
            int iw = u16();
            int ih = u16();
            // Frame offsets are not range-checked; drawRow and applyDisposal clip to the canvas.
            if (iw <= 0 || ih <= 0 || (long) iw * ih > MAX_PIXELS) {
                throw new ImageDecodeException("gif: unsupported frame " + iw + "x" + ih);
            }
            int packed = u8();
            boolean hasLct = (packed & 0x80) != 0;
            boolean interlace = (packed & 0x40) != 0;
            int lctSize = 2 << (packed & 0x07);
            // A local table applies to this frame only; globalColorTable is left unchanged.
            int[] active = hasLct ? readColorTable(lctSize) : globalColorTable;
            if (active == null) {
                throw new ImageDecodeException("gif: missing color table");
            }

            int minCodeSize = u8();
            byte[] lzw = readDataSubBlocks();
            // iw * ih cannot overflow int, because it was checked against MAX_PIXELS above.
            int[] indices = lzwDecode(lzw, minCodeSize, iw * ih);

            // disposal 3: snapshot the canvas before compositing this frame.
            if (disposal == 3) {
                // The snapshot is taken before drawing, so restoring it undoes exactly this frame.
                restoreCanvas = canvas.clone();
            }

            drawFrame(indices, ix, iy, iw, ih, interlace, active);
            frames.add(new Frame(clampDelay(delayMillis), canvas.clone()));

            // Disposal runs after the frame is recorded, so it changes only the canvas the next
            // frame starts from.
            applyDisposal(ix, iy, iw, ih);

            // GCE state applies to exactly one frame.
            transparentIndex = -1;
            // A frame without its own control extension gets no transparency, a 0 delay (shown as
            // 100 ms) and disposal 0.
            delayMillis = 0;
            disposal = 0;
        }

        private void drawFrame(int[] indices, int ix, int iy, int iw, int ih, boolean interlace, int[] table) {
            if (interlace) {
                // Interlaced rows arrive as 0,8,16…, then 4,12…, then 2,6,10…, then 1,3,5…; srcRow
                // counts rows in stream order. For ih = 5 the order is 0,4,2,1,3.
                int[] starts = {0, 4, 2, 1};
                int[] increments = {8, 8, 4, 2};
                int srcRow = 0;
                for (int pass = 0; pass < 4; pass++) {
                    for (int line = starts[pass]; line < ih; line += increments[pass]) {
                        drawRow(indices, srcRow++, ix, iy, iw, line, table);
                    }
                }
            } else {
                for (int line = 0; line < ih; line++) {
                    drawRow(indices, line, ix, iy, iw, line, table);
                }
            }
        }

        private void drawRow(int[] indices, int srcRow, int ix, int iy, int iw, int destLine, int[] table) {
            int cy = iy + destLine;
            // A skipped row still uses up its srcRow, because the caller advances the counter.
            if (cy < 0 || cy >= height) {
                return; // out-of-bounds row
            }
            int rowStart = srcRow * iw;
            for (int x = 0; x < iw; x++) {
                int index = indices[rowStart + x];
                // e.g. index 5 with a 4-entry table is skipped.
                if (index == transparentIndex || index >= table.length) {
                    continue; // transparent pixel or out-of-range index — keeps what's beneath
                }
                int cx = ix + x;
                if (cx >= 0 && cx < width) {
                    canvas[cy * width + cx] = table[index];
                }
            }
        }

        private void applyDisposal(int ix, int iy, int iw, int ih) {
            if (disposal == 2) {
                for (int y = 0; y < ih; y++) {
                    int cy = iy + y;
                    if (cy < 0 || cy >= height) {
                        continue;
                    }
                    for (int x = 0; x < iw; x++) {
                        int cx = ix + x;
                        if (cx >= 0 && cx < width) {
                            canvas[cy * width + cx] = 0x00000000; // clear the frame's rect to transparent
                        }
                    }
                }
            } else if (disposal == 3 && restoreCanvas != null) {
                // restoreCanvas is taken again for every disposal-3 frame in readImage, so it
                // always holds the canvas from before this frame.
                System.arraycopy(restoreCanvas, 0, canvas, 0, canvas.length);
            }
            // disposal 0/1: leave the canvas as-is (keep the frame beneath)
        }

        private int clampDelay(int millis) {
            // 0 and 10 ms become 100 ms; 20 ms stays 20 ms.
            return millis <= 10 ? 100 : millis; // delays of 10 ms or less are treated as 100 ms
        }

        /**
         * GIF LZW decoder (the stack-based variant), returning {@code pixelCount} palette indices.
         */
        private int[] lzwDecode(byte[] data, int minCodeSize, int pixelCount) {
            // GIF code sizes run 2..8. With size 8 the clear code is 256.
            if (minCodeSize < 2 || minCodeSize > 8) {
                throw new ImageDecodeException("gif: bad lzw code size");
            }
            // For minCodeSize 8: clear 256, end-of-information 257, the first new code is 258, and
            // codes start 9 bits wide.
            int clear = 1 << minCodeSize;
            int endOfInfo = clear + 1;
            int codeSize = minCodeSize + 1;
            int codeMask = (1 << codeSize) - 1;
            int available = clear + 2;
            int oldCode = -1;
            int firstChar = 0;

            int[] prefix = new int[MAX_STACK_SIZE];
            int[] suffix = new int[MAX_STACK_SIZE];
            // One slot more than the table, so a full-length chain plus firstChar fits.
            int[] stack = new int[MAX_STACK_SIZE + 1];
            // Codes below clear are single-index roots; their prefix is never followed.
            for (int i = 0; i < clear; i++) {
                suffix[i] = i;
            }

            int[] dest = new int[pixelCount];
            int datum = 0;
            int bits = 0;
            int bytePos = 0;
            int top = 0;
            int pi = 0;

            while (pi < pixelCount) {
                if (top == 0) {
                    if (bits < codeSize) {
                        if (bytePos >= data.length) {
                            // The remaining dest entries stay 0, that is palette index 0.
                            return dest; // ran out of input; return what we have (pad with 0s)
                        }
                        // Bytes are packed least significant bit first, so each new byte goes
                        // above the bits already held.
                        datum += (data[bytePos] & 0xFF) << bits;
                        bits += 8;
                        bytePos++;
                        continue;
                    }
                    int code = datum & codeMask;
                    datum >>>= codeSize;
                    bits -= codeSize;

                    if (code == clear) {
                        codeSize = minCodeSize + 1;
                        codeMask = (1 << codeSize) - 1;
                        available = clear + 2;
                        oldCode = -1;
                        continue;
                    }
                    if (code == endOfInfo) {
                        return dest; // end-of-information — done
                    }
                    // The first code after a clear is emitted as-is, and no table entry is added.
                    if (oldCode == -1) {
                        stack[top++] = suffix[code];
                        oldCode = code;
                        firstChar = code;
                        continue;
                    }
                    int inCode = code;
                    // A code not yet in the table is the previous string plus its own first index.
                    if (code >= available) {
                        stack[top++] = firstChar;
                        code = oldCode;
                    }
                    while (code >= clear) {
                        stack[top++] = suffix[code];
                        code = prefix[code];
                    }
                    firstChar = suffix[code];
                    stack[top++] = firstChar;
                    // Once 4096 entries exist the table is frozen and the width stays at 12 bits
                    // until a clear code.
                    if (available < MAX_STACK_SIZE) {
                        prefix[available] = oldCode;
                        suffix[available] = firstChar;
                        available++;
                        // The width grows when available hits a power of two: at 9 bits (mask
                        // 511), available 512 gives 10 bits and mask 511 + 512 = 1023.
                        if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                            codeSize++;
                            codeMask += available;
                        }
                    }
                    oldCode = inCode;
                }
                // The stack holds the run last index first, so popping gives it in order.
                dest[pi++] = stack[--top]; // emit the decoded run, reversed
            }
            return dest;
        }
    }
}
