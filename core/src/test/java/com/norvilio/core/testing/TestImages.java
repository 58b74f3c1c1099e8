/*
 * Produces image fixtures: solid ARGB images, a 64x64 skin with some transparent pixels, and
 * encoded PNG, animated GIF and APNG bytes. filled is the base for skin and for every GIF frame.
 * png feeds the tests directly and also feeds apng, which copies each frame's compressed pixel
 * data out of an ImageIO-written PNG with idat and wraps it in chunks written by chunk. Checked
 * IOExceptions from ImageIO are rethrown as UncheckedIOException so the helpers can be called
 * inline inside test expressions.
 */
package com.norvilio.core.testing;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** Builds test images: skins, PNG, GIF and APNG bytes. */
public final class TestImages {

    public static final int RED = 0xFFFF0000;
    public static final int GREEN = 0xFF00FF00;
    public static final int BLUE = 0xFF0000FF;

    private TestImages() {
    }

    public static BufferedImage filled(int w, int h, int argb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Every pixel gets the same argb value, alpha byte included.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, argb);
            }
        }
        return img;
    }

    /** A 64x64 skin, opaque but for the strip slim arms leave unused (x 54..56, y 20..32) when slim. */
    public static BufferedImage skin(boolean slim) {
        BufferedImage img = filled(64, 64, BLUE);
        // Pixel (63, 20) is cleared to fully transparent zero for both shapes, and only slim adds
        // the strip.
        img.setRGB(63, 20, 0);
        // The slim flag sits in the loop condition, so for a wide skin the body never runs. For
        // slim it clears columns 54 and 55 on rows 20 to 31.
        for (int y = 20; y < 32 && slim; y++) {
            img.setRGB(54, y, 0);
            img.setRGB(55, y, 0);
        }
        return img;
    }

    public static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** An opaque GIF of one colour per frame, each shown for {@code delayCs} hundredths of a second. */
    public static byte[] gif(int w, int h, boolean loop, int delayCs, int... colours) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The first GIF writer ImageIO offers is used, and each colour becomes one frame of
            // the sequence opened by prepareWriteSequence.
            ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
            try (ImageOutputStream ios = ImageIO.createImageOutputStream(bytes)) {
                writer.setOutput(ios);
                writer.prepareWriteSequence(null);
                for (int colour : colours) {
                    BufferedImage img = filled(w, h, colour);
                    // Each frame's metadata starts from the writer's default, is edited as a
                    // native-format tree, and is written back with setFromTree, which merges in
                    // the added nodes.
                    IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
                    String format = meta.getNativeMetadataFormatName();
                    IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                    IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
                    gce.setAttribute("disposalMethod", "none");
                    gce.setAttribute("userInputFlag", "FALSE");
                    gce.setAttribute("transparentColorFlag", "FALSE");
                    // delayTime counts hundredths of a second, so a delayCs of 10 shows each frame
                    // for 0.1 s. The transparent flag is off, so every frame stays opaque.
                    gce.setAttribute("delayTime", String.valueOf(delayCs));
                    gce.setAttribute("transparentColorIndex", "0");
                    root.appendChild(gce);
                    // When looping, a NETSCAPE 2.0 application extension is attached to every
                    // frame's metadata, not only the first.
                    if (loop) {
                        IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
                        app.setAttribute("applicationID", "NETSCAPE");
                        app.setAttribute("authenticationCode", "2.0");
                        app.setUserObject(new byte[] {1, 0, 0});
                        IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
                        apps.appendChild(app);
                        root.appendChild(apps);
                    }
                    meta.setFromTree(format, root);
                    writer.writeToSequence(new IIOImage(img, null, meta), null);
                }
                // The sequence is finished before the try block closes the stream, and only then
                // are the bytes taken.
                writer.endWriteSequence();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** One APNG frame: its image, offset, delay num/den, dispose op and blend op. */
    public static final class ApngFrame {
        final BufferedImage image;
        final int x;
        final int y;
        /**
         * A frame's delay is delayNum/delayDen seconds, so 1/10 gives 100 ms. Both are written as
         * 16-bit values, so larger numbers keep only their low 16 bits.
         */
        final int delayNum;
        final int delayDen;
        final int dispose;
        final int blend;

        public ApngFrame(BufferedImage image, int x, int y, int delayNum, int delayDen, int dispose, int blend) {
            this.image = image;
            this.x = x;
            this.y = y;
            this.delayNum = delayNum;
            this.delayDen = delayDen;
            this.dispose = dispose;
            this.blend = blend;
        }
    }

    /** An RGBA APNG of the given canvas size; the first frame is the default image (IDAT). */
    public static byte[] apng(int w, int h, int plays, ApngFrame... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // These bytes are the standard 8-byte PNG signature.
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write(0x0D);
        out.write(0x0A);
        out.write(0x1A);
        out.write(0x0A);
        // The IHDR body is 13 bytes: width, height, bit depth 8 and colour type 6 (RGBA), with
        // compression, filter and interlace left at zero. The copied frame data decodes correctly
        // only when ImageIO wrote each frame PNG in this same format.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 6).array());
        // acTL holds the frame count followed by the play count, where 0 means unlimited plays in
        // APNG.
        chunk(out, "acTL", ByteBuffer.allocate(8).putInt(frames.length).putInt(plays).array());
        // A single sequence counter numbers both fcTL and fdAT chunks. For three frames, frame 0
        // gets fcTL 0, frame 1 gets fcTL 1 and fdAT 2, and frame 2 gets fcTL 3 and fdAT 4.
        int seq = 0;
        for (int i = 0; i < frames.length; i++) {
            ApngFrame f = frames[i];
            // fcTL is 26 bytes: the sequence number, frame width and height, x and y offsets, a
            // 16-bit delay numerator and denominator, then one byte each for dispose and blend.
            chunk(out, "fcTL", ByteBuffer.allocate(26).putInt(seq++)
                    .putInt(f.image.getWidth()).putInt(f.image.getHeight()).putInt(f.x).putInt(f.y)
                    .putShort((short) f.delayNum).putShort((short) f.delayDen)
                    .put((byte) f.dispose).put((byte) f.blend).array());
            byte[] data = idat(png(f.image));
            // The first frame's data goes in IDAT, which makes it the default image. Later frames
            // use fdAT, whose body is a sequence number followed by the same kind of data.
            if (i == 0) {
                chunk(out, "IDAT", data);
            } else {
                chunk(out, "fdAT", ByteBuffer.allocate(4 + data.length).putInt(seq++).put(data).array());
            }
        }
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /** The concatenated IDAT data of a PNG written by ImageIO. */
    private static byte[] idat(byte[] png) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer in = ByteBuffer.wrap(png, 8, png.length - 8);
        // Each chunk is a length, a type, the data and a CRC, so at least 12 bytes must remain.
        // Non-IDAT chunks are skipped, and the data of all IDAT chunks is joined in order.
        while (in.remaining() >= 12) {
            int len = in.getInt();
            // getInt has already moved past the length, so the type starts at the current position
            // and the data starts four bytes after it.
            String type = new String(png, in.position(), 4, StandardCharsets.US_ASCII);
            if (type.equals("IDAT")) {
                out.write(png, in.position() + 4, len);
            }
            // This skips the type (4 bytes), the data (len bytes) and the CRC (4 bytes).
            in.position(in.position() + 8 + len);
        }
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        // The CRC covers the type and the body but not the length.
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        // write(int) keeps only the low 8 bits, so these shifts emit the length big-endian,
        // turning 13 into 00 00 00 0D.
        out.write(body.length >>> 24);
        out.write(body.length >>> 16);
        out.write(body.length >>> 8);
        out.write(body.length);
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
        // CRC32 returns its unsigned 32-bit value in a long, and the int cast keeps those 32 bits
        // for the same big-endian write.
        int c = (int) crc.getValue();
        out.write(c >>> 24);
        out.write(c >>> 16);
        out.write(c >>> 8);
        out.write(c);
    }
}
