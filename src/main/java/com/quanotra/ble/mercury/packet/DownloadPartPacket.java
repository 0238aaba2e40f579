/*
 * Shared base for file and file-list download parts. The first byte after the event code is a
 * sequence number, and every byte after it becomes the payload array.
 */
package com.quanotra.ble.mercury.packet;

import java.util.Arrays;

public class DownloadPartPacket
    extends
    EventPacket
{
    private final int    sequenceNumber;

    private final byte[] data;

    /**
     * Subclasses pass their own Type here, and the decoding below is shared by both.
     */
    public DownloadPartPacket(Type type,
                              Decoder decoder)
    {
        super(type);

        sequenceNumber = decoder.uint8();
        // Must follow the sequence-number read so that byte is left out of the payload.
        data = decoder.getRemaining();
    }

    public int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public byte[] getData()
    {
        return data;
    }

    @Override
    public String toString()
    {
        return this.getClass()
                   .getName()
            + " ["
            + "sequenceNumber=" + sequenceNumber
            + ", data=" + Arrays.toString(data)
            + "]";
    }
}
