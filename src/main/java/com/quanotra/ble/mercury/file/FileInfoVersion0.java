/*
 * Decodes version-0 file-list entries, each a 21-byte record made of a 16-byte name, a one-byte
 * type code and a four-byte size.
 */
package com.quanotra.ble.mercury.file;

import com.quanotra.ble.mercury.packet.Decoder;

public class FileInfoVersion0 {
    static int FILE_INFO_LENGTH = 21;

    public static int getLength() {
        return FILE_INFO_LENGTH;
    }

    public static FileInfo decode(Decoder decoder) {
        FileName fileName = new FileName(decoder);
        int type = decoder.uint8();
        // A type code with no matching constant gives a null FileType through fromCode.
        long size = decoder.uint32();
        return new FileInfo(fileName.getFileName(), FileType.fromCode(type), size);
    }
}
