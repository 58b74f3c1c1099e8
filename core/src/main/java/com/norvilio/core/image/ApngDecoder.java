package com.norvilio.core.image;

import com.norvilio.core.anim.Frame;
import com.norvilio.core.anim.FrameTimeline;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Animated PNG decoder. Each frame's data (IDAT or fdAT) is wrapped into a standalone PNG of the
 * frame's size and read by {@link PngDecoder}, then composed onto the full canvas honouring the
 * frame's blend op (source, over) and dispose op (none, background, previous). The delay is
 * {@code delay_num / delay_den} seconds, a zero denominator meaning 1/100 s; {@code num_plays} 0
 * loops. Keeps no per-call state, so one instance serves every caller.
 */
public final class ApngDecoder implements ImageDecoder {

    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A};
    private static final int DISPOSE_BACKGROUND = 1;
    private static final int DISPOSE_PREVIOUS = 2;
    private static final int BLEND_OVER = 1;

    @Override
    public FrameTimeline decode(byte[] data) {
        try {
            return decodeChecked(data);
        } catch (ImageDecodeException e) {
            throw e;
        } catch (RuntimeException e) {
            // Truncated chunks and out-of-range offsets surface as a decode failure.
            throw new ImageDecodeException("failed to decode apng", e);
        }
    }

    private static FrameTimeline decodeChecked(byte[] d) {
        byte[] ihdr = null;
        List<byte[]> shared = new ArrayList<>(); // PLTE and tRNS, needed by every frame
        List<FrameControl> controls = new ArrayList<>();
        FrameControl current = null;
        boolean loop = false;

        int p = SIGNATURE.length;
        while (p + 8 <= d.length) {
            int len = readInt(d, p);
            String type = new String(d, p + 4, 4, StandardCharsets.US_ASCII);
            if (len < 0 || p + 12L + len > d.length) {
                throw new ImageDecodeException("apng: truncated chunk " + type);
            }
            int body = p + 8;
            switch (type) {
                case "IHDR":
                    ihdr = Arrays.copyOfRange(d, body, body + len);
                    break;
                case "PLTE":
                case "tRNS":
                    shared.add(Arrays.copyOfRange(d, p, p + len + 12));
                    break;
                case "acTL":
                    loop = readInt(d, body + 4) == 0;
                    break;
                case "fcTL":
                    current = new FrameControl(d, body);
                    controls.add(current);
                    break;
                case "IDAT":
                    // IDAT belongs to the animation only when an fcTL came before it; otherwise
                    // it is a default image that is not shown.
                    if (current != null) {
                        current.data.write(d, body, len);
                    }
                    break;
                case "fdAT":
                    if (current == null) {
                        throw new ImageDecodeException("apng: fdAT before fcTL");
                    }
                    current.data.write(d, body + 4, len - 4); // past the sequence number
                    break;
                case "IEND":
                    p = d.length;
                    continue;
                default:
                    break;
            }
            p += 12 + len;
        }
        if (ihdr == null || controls.isEmpty()) {
            throw new ImageDecodeException("apng: no frames");
        }

        int width = readInt(ihdr, 0);
        int height = readInt(ihdr, 4);
        int[] canvas = new int[width * height];
        List<Frame> frames = new ArrayList<>();
        for (int i = 0; i < controls.size(); i++) {
            FrameControl fc = controls.get(i);
            if (fc.data.size() == 0) {
                continue; // a control without image data draws nothing
            }
            if (fc.x < 0 || fc.y < 0 || fc.width <= 0 || fc.height <= 0
                    || fc.x + fc.width > width || fc.y + fc.height > height) {
                throw new ImageDecodeException("apng: frame outside the canvas");
            }
            int[] pixels = Images.toPixelData(PngDecoder.read(framePng(ihdr, shared, fc))).argb();
            // The first frame's "previous" means background, since nothing came before it.
            int dispose = frames.isEmpty() && fc.dispose == DISPOSE_PREVIOUS ? DISPOSE_BACKGROUND : fc.dispose;
            int[] before = dispose == DISPOSE_PREVIOUS ? canvas.clone() : null;
            for (int y = 0; y < fc.height; y++) {
                for (int x = 0; x < fc.width; x++) {
                    int at = (fc.y + y) * width + fc.x + x;
                    int src = pixels[y * fc.width + x];
                    canvas[at] = fc.blend == BLEND_OVER ? over(src, canvas[at]) : src;
                }
            }
            frames.add(new Frame(fc.delayMillis(), canvas.clone()));
            if (dispose == DISPOSE_BACKGROUND) {
                for (int y = 0; y < fc.height; y++) {
                    int row = (fc.y + y) * width + fc.x;
                    Arrays.fill(canvas, row, row + fc.width, 0);
                }
            } else if (dispose == DISPOSE_PREVIOUS) {
                canvas = before;
            }
        }
        if (frames.isEmpty()) {
            throw new ImageDecodeException("apng: no frame data");
        }
        return new FrameTimeline(width, height, frames.toArray(new Frame[0]), loop);
    }

    /** A standalone PNG holding one frame: the IHDR at the frame's size, PLTE/tRNS, its data. */
    private static byte[] framePng(byte[] ihdr, List<byte[]> shared, FrameControl fc) {
        byte[] header = ihdr.clone();
        writeInt(header, 0, fc.width);
        writeInt(header, 4, fc.height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SIGNATURE, 0, SIGNATURE.length);
        writeChunk(out, "IHDR", header);
        for (byte[] chunk : shared) {
            out.write(chunk, 0, chunk.length);
        }
        writeChunk(out, "IDAT", fc.data.toByteArray());
        writeChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] head = new byte[8];
        writeInt(head, 0, body.length);
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, head, 4, 4);
        CRC32 crc = new CRC32();
        crc.update(head, 4, 4);
        crc.update(body, 0, body.length);
        byte[] tail = new byte[4];
        writeInt(tail, 0, (int) crc.getValue());
        out.write(head, 0, 8);
        out.write(body, 0, body.length);
        out.write(tail, 0, 4);
    }

    /** Non-premultiplied source-over: {@code src} drawn over {@code dst}. */
    private static int over(int src, int dst) {
        int sa = src >>> 24;
        if (sa == 255) {
            return src;
        }
        if (sa == 0) {
            return dst;
        }
        int da = (dst >>> 24) * (255 - sa) / 255;
        int a = sa + da;
        int out = a << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int c = ((src >> shift & 0xFF) * sa + (dst >> shift & 0xFF) * da) / a;
            out |= c << shift;
        }
        return out;
    }

    private static int readInt(byte[] d, int p) {
        return (d[p] & 0xFF) << 24 | (d[p + 1] & 0xFF) << 16 | (d[p + 2] & 0xFF) << 8 | (d[p + 3] & 0xFF);
    }

    private static void writeInt(byte[] d, int p, int v) {
        d[p] = (byte) (v >>> 24);
        d[p + 1] = (byte) (v >>> 16);
        d[p + 2] = (byte) (v >>> 8);
        d[p + 3] = (byte) v;
    }

    /** One fcTL chunk and the image data that follows it. */
    private static final class FrameControl {
        final int width;
        final int height;
        final int x;
        final int y;
        final int delayNum;
        final int delayDen;
        final int dispose;
        final int blend;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        FrameControl(byte[] d, int body) {
            // body + 0 is the sequence number.
            width = readInt(d, body + 4);
            height = readInt(d, body + 8);
            x = readInt(d, body + 12);
            y = readInt(d, body + 16);
            delayNum = (d[body + 20] & 0xFF) << 8 | (d[body + 21] & 0xFF);
            delayDen = (d[body + 22] & 0xFF) << 8 | (d[body + 23] & 0xFF);
            dispose = d[body + 24];
            blend = d[body + 25];
        }

        int delayMillis() {
            return delayNum * 1000 / (delayDen == 0 ? 100 : delayDen);
        }
    }
}
