/*
 * Converts file names to and from the device's fixed 16-byte ASCII field, which is padded on the
 * right with zero bytes.
 */
package com.quanotra.ble.mercury.file;

import com.quanotra.ble.mercury.packet.Decoder;

import java.io.UnsupportedEncodingException;

public class FileName {
    private final String mFileName;
    private static final int LENGTH = 16;

    public static int getLength() {
        return LENGTH;
    }

    /**
     * Removes every ".fit" occurrence, then copies the ASCII bytes into 16 zeroed bytes and cuts
     * off longer names; for example, "RUN.fit" becomes "RUN" followed by 13 zero bytes.
     */
    public static byte[] encode(String fileName) {
        fileName = fileName.replace(".fit", "");
        byte[] bytes = new byte[LENGTH];

        try {
            byte[] fileBytes = fileName.getBytes("US-ASCII");
            System.arraycopy(fileBytes, 0, bytes, 0, Math.min(fileBytes.length, bytes.length));
        } catch (UnsupportedEncodingException e) {
            bytes = null;
        }

        return bytes;
    }

    public FileName(Decoder decoder) {
        byte[] bytes = new byte[LENGTH];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)decoder.uint8();
        }

        int length = bytes.length;
        // Trailing zero padding is dropped, so "RUN" plus 13 zeros decodes to "RUN" and an
        // all-zero field decodes to an empty name.
        while (length > 0 && bytes[length - 1] == 0) {
            --length;
        }

        try {
            mFileName = new String(bytes, 0, length, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support US-ASCII, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }

    public String getFileName() {
        return mFileName;
    }

}
