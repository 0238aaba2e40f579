/*
 * Tags a file download part with its own Type; all decoding is inherited from DownloadPartPacket.
 */
package com.quanotra.ble.mercury.packet;

public class FileDownloadPartPacket
    extends
    DownloadPartPacket
{
    public FileDownloadPartPacket(Decoder decoder)
    {
        super(Type.FILE_DOWNLOAD_PART_PACKET, decoder);
    }
}
