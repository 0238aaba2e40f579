/*
 * Tags a file-list download part with its own Type; all decoding is inherited from
 * DownloadPartPacket.
 */
package com.quanotra.ble.mercury.packet;

public class FileListDownloadPartPacket
    extends
    DownloadPartPacket
{
    public FileListDownloadPartPacket(Decoder decoder)
    {
        super(Type.FILE_LIST_DOWNLOAD_PART_PACKET, decoder);
    }
}
