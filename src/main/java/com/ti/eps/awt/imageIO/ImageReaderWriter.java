package com.ti.eps.awt.imageIO;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Reads and writes images by MIME type: "image/png", "image/gif", "image/jpg", "image/bmp" and
 * the calculator picture file "image/8XI", a 96 by 63 pixel black and white picture.
 */
public class ImageReaderWriter {

    /** MIME type of a calculator picture file. */
    private static final String PICTURE_8XI = "image/8XI";

    private static final int PICTURE_WIDTH = 96;
    private static final int PICTURE_HEIGHT = 63;
    /** The file header: signature, then 1A 0A 00. */
    private static final byte[] HEADER = {'*', '*', 'T', 'I', '8', '3', 'F', '*', 0x1a, 0x0a, 0x00};
    private static final int COMMENT_LENGTH = 42;
    /** Length of the variable header: data length, type, 8 byte name. */
    private static final int VARIABLE_HEADER_LENGTH = 11;
    private static final byte PICTURE_TYPE = 0x07;
    /** The name token of the first picture variable. */
    private static final byte[] PICTURE_NAME = {0x60, 0x00, 0, 0, 0, 0, 0, 0};

    private ImageReaderWriter() {
    }

    /**
     * @return the image in the file.
     * @throws IOException if reading fails or no reader knows the format.
     */
    public static Image read(File file) throws IOException {
        // ImageIO.read returns null when no reader knows the format; that null becomes an
        // IOException here.
        Image image = ImageIO.read(file);
        if (image == null) {
            throw new IOException("No image reader for " + file);
        }
        return image;
    }

    /**
     * @return the image in the stream, or null if its format is not known.
     */
    public static Image read(InputStream in) throws IOException {
        // Unlike the File form, this passes the null through, so callers must check for it.
        return ImageIO.read(in);
    }

    /**
     * Writes an image to a file in the format of the MIME type.
     */
    public static void write(BufferedImage image, String mimeType, File file) throws IOException {
        // The file is closed even when writing throws. The stream form leaves closing to its
        // caller.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            write(image, mimeType, out);
        } finally {
            out.close();
        }
    }

    /**
     * Writes an image to a stream in the format of the MIME type.
     *
     * @throws IOException if writing fails or no writer knows the format.
     */
    public static void write(BufferedImage image, String mimeType, OutputStream out) throws IOException {
        // The calculator picture match ignores case; every other type goes to ImageIO.
        if (PICTURE_8XI.equalsIgnoreCase(mimeType)) {
            out.write(toPictureFile(image));
        } else if (!ImageIO.write(image, mimeType.substring(mimeType.indexOf('/') + 1), out)) {
            throw new IOException("No image writer for " + mimeType);
        }
    }

    /**
     * Makes a picture file from the top left 96 by 63 pixels of an image: one bit a pixel, set
     * for a dark pixel, 12 bytes a row, the leftmost pixel in the high bit.
     */
    private static byte[] toPictureFile(BufferedImage image) {
        // 96 / 8 = 12 bytes a row, and 12 * 63 = 756 bytes of bitmap, so data holds 758 bytes.
        int rowBytes = PICTURE_WIDTH / 8;
        int pictureLength = rowBytes * PICTURE_HEIGHT;
        // The variable's data: its length, then the bitmap.
        byte[] data = new byte[2 + pictureLength];
        // The length is written low byte first: 756 becomes F4 02.
        data[0] = (byte) pictureLength;
        data[1] = (byte) (pictureLength >> 8);
        // Only the overlap with the image is read, so bits beyond a smaller image stay clear, as
        // light pixels.
        for (int y = 0; y < Math.min(PICTURE_HEIGHT, image.getHeight()); y++) {
            for (int x = 0; x < Math.min(PICTURE_WIDTH, image.getWidth()); x++) {
                int rgb = image.getRGB(x, y);
                // The mean of red, green and blue. Alpha is masked away, so a fully transparent
                // black pixel still counts as dark.
                int brightness = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
                if (brightness < 128) {
                    // Pixel x goes in byte x / 8 at bit 7 - x % 8. For example, x = 10 sets 0x20
                    // in byte 1 of the row.
                    data[2 + y * rowBytes + x / 8] |= 0x80 >> (x % 8);
                }
            }
        }

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body holds header length 11 (2 length + 1 type + 8 name), data length, type, name,
        // data length again, then the data: 2+2+1+8+2+758 = 773 bytes.
        writeShort(body, VARIABLE_HEADER_LENGTH);
        writeShort(body, data.length);
        body.write(PICTURE_TYPE);
        body.write(PICTURE_NAME, 0, PICTURE_NAME.length);
        writeShort(body, data.length);
        body.write(data, 0, data.length);
        byte[] bodyBytes = body.toByteArray();

        // Sums every body byte as unsigned; writeShort keeps only the low 16 bits of the sum.
        int checksum = 0;
        for (byte b : bodyBytes) {
            checksum += b & 0xff;
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(HEADER, 0, HEADER.length);
        // The comment field is left as zero bytes. The whole file is 11 + 42 + 2 + 773 + 2 = 830
        // bytes.
        file.write(new byte[COMMENT_LENGTH], 0, COMMENT_LENGTH);
        writeShort(file, bodyBytes.length);
        file.write(bodyBytes, 0, bodyBytes.length);
        writeShort(file, checksum);
        return file.toByteArray();
    }

    /** Writes the low 16 bits, low byte first. */
    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }
}
